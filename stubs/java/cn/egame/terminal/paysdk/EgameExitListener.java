// Stand-in for Egame's exit listener (billing SDK, not here).
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
