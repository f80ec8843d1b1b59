/*
 * Countdown for Notificador. Each second it shows the remaining time and may play the ringtone; on
 * finish it resets the screen and places a call.
 */
package cynoria.bodyguard;

import android.os.CountDownTimer;
import android.view.View;

final class NotificadorCountDownTimer extends CountDownTimer {
	
	final Notificador notificador;
	
	NotificadorCountDownTimer(Notificador padre, long millis) {
		// Ticks fire every 1000 ms.
		super(millis, 1000);
		notificador = padre;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Example: 125000 ms left gives 125 s, which is 2 minutes and 5 seconds, shown as 2:05;
		// seconds below ten get a leading zero.
		long segundosTick = millisUntilFinished / 1000;
		long minutos = segundosTick / 60;
		long segundos = segundosTick % 60;
		String tiempoRestante = minutos + ":" + (segundos < 10 ? "0" + segundos : segundos);
		notificador.detailText.setText(tiempoRestante + "");
		// Outside LL mode it rings on every tick. In LL mode it rings only in the last minute or
		// once total over remaining exceeds 10; for example, 1,800,000 ms total with 120,000 ms
		// left gives 15.
		if (!notificador.isModeLL() || millisUntilFinished <= 60000 || Notificador.countdownMillis / millisUntilFinished > 10) {
			notificador.ringtone.play();
		}
	}

	@Override
	public final void onFinish() { //al llegar a cero se oculta la cuenta atrás y se llama al teléfono
		notificador.messageText.setVisibility(View.GONE);
		notificador.detailText.setVisibility(View.GONE);
		if (notificador.isModeLL()) {
			notificador.actionButton.setText(R.string.startText);
			notificador.panelLayout.setVisibility(View.VISIBLE);
		}
		else {
			notificador.actionButton.setVisibility(View.GONE);
		}
		// Alerting is cleared and the timer reference dropped before placeCall runs.
		Notificador.setAlerting(false);
		notificador.countDownTimer = null;
		notificador.placeCall();
	}

}
