// Stand-in for the HTTP library's response, as ResponseListener.open receives it.
package d.a.a.a;

public class s {
    private final int status;
    private final e[] headers;
    private final byte[] body;

    public s(int status, e[] headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public e[] getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }
}
