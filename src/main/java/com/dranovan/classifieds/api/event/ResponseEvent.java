package com.dranovan.classifieds.api.event;

/**
 * Base of every response posted on ApiBus: the request it answers and, on failure, the error.
 */
public class ResponseEvent {
    public int requestId;
    public RequestEvent requestEvent;
    public boolean error;
    public String errorText;
    /**
     * The HTTP status of a failed call; 0 when none came back.
     */
    public int status;

    public boolean hasError() {
        return error;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
