/*
 * Asks the server whether the user bought a program and remembers each successful answer in a map
 * by program id, so later checks need no request. checkProgramPurchase must finish before
 * checkProgramAccess can say yes; until then, and after a failed call, access reads false.
 */
package app.core.base.manager.purchase;

import android.content.Context;

import app.core.base.bean.response.ProgramPurchaseResponse;
import app.store.largefile.ApiRequest;
import app.store.largefile.BaseRequest;
import app.store.largefile.HttpExecutor;
import app.store.largefile.HttpExecutor.ActionListener;
import app.store.largefile.HttpResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Purchases of programs sold separately: the server's answer for the signed-in user, kept per
 * program.
 */
public class PurchaseManager {

    private static final PurchaseManager instance = new PurchaseManager();

    /**
     * Only successful answers land here; a failed call leaves the earlier answer for that program
     * in place.
     */
    private final Map<Integer, Boolean> purchased = new ConcurrentHashMap<Integer, Boolean>();

    public static PurchaseManager getInstance() {
        return instance;
    }

    public void checkProgramPurchase(Context context, final int programId, final ActionListener<ProgramPurchaseResponse> listener) {
        HttpExecutor.execute(new ApiRequest(context, "/program/purchase", "id", String.valueOf(programId)), ProgramPurchaseResponse.class,
                new ActionListener<ProgramPurchaseResponse>() {
                    @Override
                    public void actionFinished(BaseRequest request, HttpResponse response, ProgramPurchaseResponse content) {
                        if (ProgramPurchaseResponse.isSuccess(content)) {
                            // isPurchased gives false when the server says not bought, so a later
                            // no overwrites an earlier yes.
                            purchased.put(programId, ProgramPurchaseResponse.isPurchased(content));
                        }
                        if (listener != null) {
                            listener.actionFinished(request, response, content);
                        }
                    }
                });
    }

    /** The last answer of checkProgramPurchase: the user bought the program. */
    public boolean checkProgramAccess(int programId) {
        // Comparing against TRUE turns a missing entry (null) into false without unboxing it.
        return Boolean.TRUE.equals(purchased.get(programId));
    }
}
