// Stand-in for the TPTP class org.eclipse.hyades.internal.execution.local.common.CustomCommand:
// only the members this project calls.
package org.eclipse.hyades.internal.execution.local.common;

import java.nio.charset.StandardCharsets;

/**
 * A command whose meaning the agent and the workbench agree on: its data, as bytes. Text is kept
 * as ISO-8859-1, the way the leak views read it.
 */
public class CustomCommand extends CommandElement {
	private byte[] data = new byte[0];

	public CustomCommand() {
	}

	/**
	 * A command with the text as data.
	 */
	public CustomCommand(String data) {
		setData(data);
	}

	public void setData(String data) {
		this.data = data == null ? new byte[0] : data.getBytes(StandardCharsets.ISO_8859_1);
	}

	public void setData(byte[] data) {
		this.data = data == null ? new byte[0] : data.clone();
	}

	/**
	 * @return the data as text, read as ISO-8859-1
	 */
	public String getData() {
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public byte[] getDataBinary() {
		return data.clone();
	}
}
