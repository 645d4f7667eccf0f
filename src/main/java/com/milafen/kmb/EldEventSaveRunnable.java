/*
 * Holds an EldEventEdit screen with a text and a flag, so that its showSaveResult call can run
 * later as a Runnable.
 */
package com.milafen.kmb;

public final class EldEventSaveRunnable implements Runnable {
	@Override
	public final void run()
	{
		this.editor.showSaveResult(text, flag);
	}

	public final EldEventEdit editor;
	public final String text;
	public final boolean flag;

	public EldEventSaveRunnable(EldEventEdit editor, String text, boolean flag) {
		super();
		this.editor = editor;
		this.text = text;
		this.flag = flag;
	}
}
