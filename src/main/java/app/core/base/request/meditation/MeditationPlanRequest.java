/*
 * Builds the request for /meditation/plans; it takes no parameters, only the context.
 */
package app.core.base.request.meditation;

import android.content.Context;

import app.store.largefile.ApiRequest;

/** All meditation plans. */
public class MeditationPlanRequest extends ApiRequest {

    public MeditationPlanRequest(Context context) {
        super(context, "/meditation/plans");
    }
}
