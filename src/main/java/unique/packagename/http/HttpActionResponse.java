package unique.packagename.http;

/**
 * The result of an IHttpAction: a status, string results and optionally an error or a payload.
 */
public class HttpActionResponse {

	public enum Status {
		OK, FAIL, AUTH_FAIL
	}

	private final Status mStatus;
	private String[] mResults;
	private int mErrorCode;
	private Exception mException;
	private Object mObj;

	public HttpActionResponse(Status status, String... results) {
		mStatus = status;
		mResults = results;
	}

	public HttpActionResponse(Status status, int errorCode) {
		mStatus = status;
		mErrorCode = errorCode;
	}

	public HttpActionResponse(Status status, String message, Exception e) {
		this(status, message);
		mException = e;
	}

	public HttpActionResponse(Status status, String[] results, Object obj) {
		this(status, results);
		mObj = obj;
	}

	public Status getStatus() {
		return mStatus;
	}

	/** May be null. */
	public String[] getResults() {
		return mResults;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public Exception getException() {
		return mException;
	}

	public Object getObj() {
		return mObj;
	}
}
