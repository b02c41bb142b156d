/*
 * Callback interface that receives a request's result as one string.
 */
package com.alvemex.Library.Volley;

public interface VolleyCallback
{
    void onSuccessResponse(String result);
}
