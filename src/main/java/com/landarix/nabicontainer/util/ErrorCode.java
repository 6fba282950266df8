package com.landarix.nabicontainer.util;

/**
 * Readable text of the non-zero status codes that the account and billing services answer with.
 * BillingSummaryBean's own codes 21 (REJECT) and 22 (another word) carry the server's message
 * instead.
 */
public class ErrorCode {

	/**
	 * Returns null for a code that the services do not answer with, so the beans leave errorMsg
	 * null.
	 */
	public String getMessage(int code) {
		switch (code) {
		case 2:
			return "This email address is already registered.";
		case 3:
			return "The email address or password is incorrect.";
		case 4:
			return "No account was found.";
		case 5:
			return "The session is not valid. Please sign in again.";
		case 6:
			return "No billing information is on file.";
		case 7:
			return "This country is not supported.";
		case 8:
			return "No password salt has been set up for this account.";
		default:
			return null;
		}
	}
}
