// Stand-in for the JFT pay SDK's listener that the pay engine tells when a pay request is done.
package sdk.pay.c;

public interface d {
	void a(String message);
}
