/*
 * Carries one server reply: a response code and raw body text, plus an error code and message that
 * can be given at construction or set afterwards. Expense.getExpensesArrayFromData reads the body
 * text from it.
 */
package miralin.com.miralin.NewApi.API;

public class ServerResponse {
    private int     responseCode;
    private int     errorCode;
    private String  errorMessage;
    private String  requestResponse;

    /**
     * Constructor
     */
    public ServerResponse(int responseCode, String requestResponse) {
        // Leaves errorCode at 0 and errorMessage null until their setters are called.
        this.responseCode    = responseCode;
        this.requestResponse = requestResponse;
    }

    /**
     * Constructor
     */
    public ServerResponse(int responseCode, String requestResponse, int errorCode, String errorMessage) {
        this.responseCode    = responseCode;
        this.requestResponse = requestResponse;
        this.errorCode       = errorCode;
        this.errorMessage    = errorMessage;
    }

    /**
     * The response code and body have no setters, so they stay as constructed.
     */
    public int  getResponseCode() {
        return responseCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRequestResponse() {
        return requestResponse;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
