package sollelin.smart.tools.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class AdRequest extends StringRequest {

    public AdRequest(int method, String url, RequestResult.SuccessListener<String> successListener,
                     final RequestResult.FailureListener failureListener) {
        super(method, url, successListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failureListener.onErrorResponse(new RequestError(error));
            }
        });
    }
}
