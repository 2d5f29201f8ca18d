/*
 * One header name and value that FastPostHttp sets on a request.
 */
package unique.packagename.http;

public class FastPostHttpHeader {
	public final String name;
	public final String value;

	public FastPostHttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
