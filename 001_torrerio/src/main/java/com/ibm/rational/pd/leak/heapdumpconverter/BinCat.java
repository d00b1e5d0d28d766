package com.ibm.rational.pd.leak.heapdumpconverter;

import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Concatenates agent binary files byte for byte. Only the ".00" file of a set carries the type
 * code and trace header, and it comes first, so nothing needs dropping: the result reads as one
 * stream of events.
 */
public class BinCat {

	/**
	 * @param args the input files in order, then the output file
	 */
	public static void main(String[] args) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(args[args.length - 1]));
		try {
			byte[] buf = new byte[65536];
			for (int i = 0; i < args.length - 1; i++) {
				InputStream in = new FileInputStream(args[i]);
				try {
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
	}
}
