package app.store.largefile;

import android.content.Context;

import app.util.Pair;

import java.util.Set;

/**
 * A request to the app server: a path and its parameters as key, value, key, value…; parameters
 * with a null value are left out.
 */
public class ApiRequest extends BaseRequest {

    private final String path;
    private final String[] keyValues;

    public ApiRequest(Context context, String path, String... keyValues) {
        super(context);
        this.path = path;
        this.keyValues = keyValues;
    }

    /** Sends the parameters as a form (HttpExecutor.POST). */
    public ApiRequest post() {
        setRequestType(HttpExecutor.POST);
        return this;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    protected void prepareParams(Set<Pair<String, String>> params) {
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.add(new Pair<String, String>(keyValues[i], keyValues[i + 1]));
            }
        }
    }
}
