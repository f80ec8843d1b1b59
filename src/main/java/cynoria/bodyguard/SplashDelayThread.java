/*
 * Waits four seconds on its own thread, then calls openTabs on the splash. The finally block means
 * an interrupt only cuts the wait short.
 */
package cynoria.bodyguard;

final class SplashDelayThread extends Thread {
	final Splash splash;
	
	SplashDelayThread(Splash splashRef){
		splash = splashRef;
	}
	
	@Override
	public final void run() {
		try {
			sleep(4000);

		} catch (InterruptedException e) {
		} finally {
			splash.openTabs();
		}
	}

}
