package sollelin.smart.tools.activity;

import com.android.volley.VolleyError;

public class RequestError extends VolleyError {

    public RequestError(VolleyError cause) {
        super(cause.getMessage(), cause);
    }
}
