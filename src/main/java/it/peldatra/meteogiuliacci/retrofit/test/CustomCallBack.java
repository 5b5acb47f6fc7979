package it.peldatra.meteogiuliacci.retrofit.test;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import it.peldatra.meteogiuliacci.retrofit.APIResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a Retrofit answer in three: an OK envelope, a server error with its message, a failed
 * call.
 */
public abstract class CustomCallBack<T> implements Callback<APIResult<T>> {

    public abstract void onResponseOK(Response<APIResult<T>> response);

    public abstract void onResponseError(String message);

    public abstract void onNetError();

    @Override
    public void onResponse(Call<APIResult<T>> call, Response<APIResult<T>> response) {
        // A Void call answers OK with null Data: only the status is checked.
        if (response.isSuccessful() && response.body() != null && response.body().isStatusOk()) {
            onResponseOK(response);
        } else {
            onResponseError(getErrorMessage(response));
        }
    }

    @Override
    public void onFailure(Call<APIResult<T>> call, Throwable t) {
        onNetError();
    }

    /**
     * The server's message from the body, or from the error body of an HTTP error when it holds
     * an envelope.
     */
    private String getErrorMessage(Response<APIResult<T>> response) {
        APIResult<?> result = response.body();
        if (result == null && response.errorBody() != null) {
            try {
                result = new Gson().fromJson(response.errorBody().charStream(), APIResult.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        if (result != null && result.getMessage() != null) {
            return result.getMessage();
        }
        return "Errore del server (" + response.code() + ")";
    }
}
