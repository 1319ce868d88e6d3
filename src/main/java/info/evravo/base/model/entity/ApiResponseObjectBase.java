package info.evravo.base.model.entity;

import java.io.Serializable;

/**
 * Base of the API response objects. It is Serializable so the fields of its subclasses are
 * serialized too. status is "success" when the server handled the request; stackTrace holds the
 * server's error text. Both are null until set.
 */
public class ApiResponseObjectBase implements Serializable {
    private String status;
    private String stackTrace;

    public String getStatus() {
        return status;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
