/*
 * Checks program purchases against the test server. Program 3 is answered successfully but is not
 * bought, so access is denied. The unknown program 99 gets the server's refusal message.
 */
package app.core.base.manager.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.base.bean.response.ProgramPurchaseResponse;

import org.junit.Test;

import server.standin.ServerTestCase;

public class PurchaseManagerTest extends ServerTestCase {

    @Test
    public void aSeparatelySoldProgramIsNotBoughtAndAnUnknownOneIsRefused() throws Exception {
        PurchaseManager purchases = PurchaseManager.getInstance();
        ProgramPurchaseResponse answer = call(l -> purchases.checkProgramPurchase(context, 3, l));
        assertTrue(answer.isSuccess());
        assertFalse(ProgramPurchaseResponse.isPurchased(answer));
        // Access is false because this separately sold program has not been bought by this
        // account.
        assertFalse(purchases.checkProgramAccess(3));

        ProgramPurchaseResponse refused = call(l -> purchases.checkProgramPurchase(context, 99, l));
        // The refusal comes back as an answer that carries the server's message, not as null.
        assertEquals("课程不存在", refused.getMessage());
    }
}
