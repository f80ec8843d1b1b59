package cynoria.bodyguard;

public final class VibrationPatterns {

	/*
	 * Patrones de vibración en milisegundos: espera inicial y después vibración / pausa alternadas.
	 * La vibración está desactivada por defecto.
	 */
	
	public static boolean enabled = false;
	
	/**
	 * Each pattern is an initial delay followed by alternating on/off times in ms; short is a
	 * single 100 ms buzz.
	 */
	public static final long[] shortPattern = {0,100};
	
	public static final long[] longPattern = {0,500,200,500,200,500};

}
