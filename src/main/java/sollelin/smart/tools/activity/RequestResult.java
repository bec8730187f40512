package sollelin.smart.tools.activity;

import com.android.volley.Response;

public class RequestResult {

    public interface SuccessListener<T> extends Response.Listener<T> {
    }

    public interface FailureListener {
        void onErrorResponse(RequestError error);
    }
}
