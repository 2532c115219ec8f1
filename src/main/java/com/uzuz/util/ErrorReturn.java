/*
 * Mutable error holder filled by set; toString gives "message(code)", so set(5, "failed") prints
 * "failed(5)".
 */
package com.uzuz.util;

/** The error a call leaves for its caller: a code and a message. */
public class ErrorReturn {
	public int m_nError;
	public String m_strError = "";

	public void set(int nError, String strError) {
		m_nError = nError;
		m_strError = strError;
	}

	@Override
	public String toString() {
		return m_strError + "(" + m_nError + ")";
	}
}
