package shared.core.base.error;

import app.store.largefile.HttpResponse;

/** Stands for a call that failed before any answer came: status 0, so never a success. */
public class ApiError extends HttpResponse {
}
