package de.privatra.application.e4.utils.rcp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread-Klasse zum
 * - Starten des Prozesses
 * - Ausgabe des Programms in die Logdatei
 * - Warten, bis der Prozess beendet wird
 *
 */
public class ProcessThreadHandler extends Thread {

	/** Logger */
	private static final Logger LOG = LoggerFactory.getLogger(ProcessThreadHandler.class);

	/** Startparameter für den Prozess */
	private String[] params;
	/** Listener für Fehler bei der Prozessverarbeitung */
	private Listener processException;

	/**
	 * Thread anlegen
	 * 
	 * @param processException
	 *            Listener für Fehler bei der Prozessausführung
	 * @param params
	 *            Startparameter für den Prozess
	 */
	public ProcessThreadHandler(Listener processException, String... params) {
		this.processException = processException;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			LOG.debug("Thread({}) Run", getId());
			// Stderr is merged into stdout so the single reader below drains both streams; a child
			// writing to a pipe nobody reads can block once the pipe buffer is full.
			ProcessBuilder pb = new ProcessBuilder(params);
			pb.redirectErrorStream(true);
			Process process = pb.start();
			if (process == null) {
				LOG.error("Kein Prozessobjekt bekommen. {} {}", pb, params);
				return;
			}
			LOG.info("Prozess gestartet: {} {}", process, params);
			// Output is read to its end, decoded as UTF-8, before waitFor; otherwise the child may
			// stall on a full pipe and waitFor would never return.
			try (BufferedReader brInput = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line = null;
				do {
					line = brInput.readLine();
					if (line != null) {
						LOG.info("Thread({}): {}", getId(), line);
					}
				} while (line != null);
			}
			int retValue = process.waitFor();
			LOG.info("Prozess beendet mit {}", retValue);
		} catch (Exception ex) {
			LOG.error("Fehler bei der Prozessverarbeitung: {}", ex);

			// The listener runs on this background thread, not the UI thread, and gets the
			// exception in event.data; without a listener the error is only logged.
			if (processException != null) {
				Event event = new Event();
				event.data = ex;
				processException.handleEvent(event);
			}
		} finally {
			LOG.debug("Thread({}) Ende", getId());
		}
	}

	/**
	 * @return Startparameter für diesen Prozess
	 */
	public String[] getProcessArguments() {
		return params;
	}
}
