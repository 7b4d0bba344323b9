package ca.ralvivio.ofys.ui.controls;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Types as a person would: xdotool sends the keys through the X server (the tests run under
 * Xvfb) to the focused control.
 */
public class Keyboard {

	public static Display display() {
		return Display.getDefault();
	}

	public static Shell shell() {
		Shell shell = new Shell(display());
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		return shell;
	}

	public static void open(Shell shell) {
		shell.setSize(400, 300);
		shell.open();
		spin();
	}

	public static void type(Control control, String text) {
		focus(control);
		xdotool("type", "--delay", "20", "--", text);
	}

	/**
	 * Gives the control the keyboard, waiting (3 s at most) until the X server has made its
	 * window the active one.
	 */
	public static void focus(Control control) {
		long end = System.currentTimeMillis() + 3000;
		do {
			control.getShell().forceActive();
			spin();
		} while (display().getActiveShell() != control.getShell() && System.currentTimeMillis() < end);
		control.setFocus();
		spin();
	}

	/**
	 * Clicks the middle of the control.
	 */
	public static void click(Control control) {
		org.eclipse.swt.graphics.Point center = control.toDisplay(control.getSize().x / 2, control.getSize().y / 2);
		xdotool("mousemove", String.valueOf(center.x), String.valueOf(center.y), "click", "1");
	}

	/**
	 * Presses keys named as xdotool names them, such as "ctrl+space" or "Return".
	 */
	public static void key(String... keys) {
		String[] args = new String[keys.length + 1];
		args[0] = "key";
		System.arraycopy(keys, 0, args, 1, keys.length);
		xdotool(args);
	}

	private static void xdotool(String... args) {
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		try {
			Process process = new ProcessBuilder(command).inheritIO().start();
			while (process.isAlive())
				spin();
		} catch (IOException e) {
			throw new IllegalStateException("xdotool is needed to type", e);
		}
		spin();
	}

	/**
	 * Runs the events waiting, for a short while.
	 */
	public static void spin() {
		long end = System.currentTimeMillis() + 150;
		while (System.currentTimeMillis() < end) {
			if (!display().readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}
