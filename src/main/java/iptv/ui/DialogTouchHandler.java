package iptv.ui;

import iptv.geom.TouchHandler;

/**
 * Touch handler for the dialog overlay.
 * <p>
 * A tap shows the whole text if it is still being revealed; a tap after that
 * finishes the text.
 */
class DialogTouchHandler implements TouchHandler {
	/** Reference to the owning dialog. */
	final TypewriterDialog dialog;

	/**
	 * Creates a new dialog touch handler.
	 * 
	 * @param owner
	 *            the TypewriterDialog that owns this handler
	 */
	DialogTouchHandler(TypewriterDialog owner) {
		this.dialog = owner;
	}

	@Override
	public boolean onPress(int x, int y) {
		// Taps are ignored while the dialog is paused or finished, but are always consumed.
		if (!dialog.paused && !dialog.finished) {
			if (dialog.prompt.isComplete()) {
				dialog.finishText();
			} else if (dialog.visibleChars == dialog.fullText.length() + 1) {
				/* The text is already fully shown, so finish it. */
				dialog.finishText();
			} else {
				/* Reveal the full text. */
				dialog.visibleChars = dialog.fullText.length() + 1;
			}
		}
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		return true;
	}

	@Override
	public boolean onDrag(int x, int y) {
		return true;
	}
}
