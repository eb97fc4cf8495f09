// Stand-in for the JFT pay SDK's pay-status callback (1 = paid).
package sdk.pay.c;

public interface b {
	void a(int status);
}
