/*
 * Validates account names, passwords and email addresses, and reports each failure by throwing its
 * own checked exception rather than returning false. The public check methods call the private
 * predicates in a fixed order, length before characters, so a value that is both too long and
 * badly formed reports only the length exception. Each check method returns true only when every
 * test passes.
 */
package com.pelmelio.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtil {
	
	/**
	 * The account length must lie in [minLength, maxLength] and the account may hold only ASCII
	 * letters and digits; for example "abc_1" with bounds 3..10 passes the length test but throws
	 * the char exception.
	 */
	public static boolean checkAccount(String value, int minLength, int maxLength)
			throws IllegalAccountCharExpression, IllegalAccountLengthExpression {
		if (!checkLength(value, minLength, maxLength)) {
			throw new IllegalAccountLengthExpression("Account Length Exception");
		}
		if (!checkChar(value)) {
			throw new IllegalAccountCharExpression("Account Char Exception");
		}
		return true;
	}

	/**
	 * The pattern needs one or more characters and matches() covers the whole string, so an empty
	 * string, a space, an underscore or a non-ASCII letter fails.
	 */
	private static boolean checkChar(String value) {
		Pattern pattern = Pattern.compile("([a-z]|[A-Z]|[0-9])+");
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	public static boolean checkEmail(String value) throws IllegalEmailExpression {
		if (!checkEmailChar(value)) {
			throw new IllegalEmailExpression("Email Exception");
		}
		return true;
	}

	private static boolean checkEmailChar(String value) {
		Pattern pattern = Pattern.compile("^[a-z0-9A-Z_-]+(?:[|\\.][a-z0-9A-Z_-]+)*[|\\.]?[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	/**
	 * Both bounds are inclusive; a null value throws NullPointerException.
	 */
	private static boolean checkLength(String value, int minLength,
			int maxLength) {
		return value.length() >= minLength && value.length() <= maxLength;
	}

	public static boolean checkPassword(String value, int minLength,
			int maxLength) throws IllegalPasswordCharExpression,
			IllegalPasswordLengthExpression {
		if (!checkLength(value, minLength, maxLength)) {
			throw new IllegalPasswordLengthExpression(
					"Password Length Exception");
		}
		if (!checkChar(value)) {
			throw new IllegalPasswordCharExpression("Password Char Exception");
		}
		return true;
	}
	
	/**
	 * Equality is checked first, so mismatched passwords report PasswordNotEqualExpression even
	 * when one is also too short; a null password throws NullPointerException from equals.
	 */
	public static boolean checkPassword(String password, String confirmPassowrd, int minLength, int maxLength)
			throws IllegalPasswordCharExpression, IllegalPasswordLengthExpression, PasswordNotEqualExpression {
		if (!password.equals(confirmPassowrd)) {
			throw new PasswordNotEqualExpression("Password Not Equal Expression"); 
		}
		if (!checkLength(password, minLength, maxLength)) {
			throw new IllegalPasswordLengthExpression("Password Length Exception");
		}
		if (!checkChar(password)) {
			throw new IllegalPasswordCharExpression("Password Char Exception");
		}
		return true;
	}

	public static class IllegalAccountCharExpression extends Exception {
		private static final long serialVersionUID = 1L;

		public IllegalAccountCharExpression(String message) {
			super(message);
		}
	}

	public static class IllegalAccountLengthExpression extends Exception {
		private static final long serialVersionUID = 1L;

		public IllegalAccountLengthExpression(String message) {
			super(message);
		}
	}

	public static class IllegalPasswordCharExpression extends Exception {
		private static final long serialVersionUID = 1L;

		public IllegalPasswordCharExpression(String message) {
			super(message);
		}
	}

	public static class IllegalPasswordLengthExpression extends Exception {
		private static final long serialVersionUID = 1L;

		public IllegalPasswordLengthExpression(String message) {
			super(message);
		}
	}
	
	public static class IllegalEmailExpression extends Exception {
		private static final long serialVersionUID = 1L;

		public IllegalEmailExpression(String message) {
			super(message);
		}
	}
	
	public static class PasswordNotEqualExpression extends Exception {
		private static final long serialVersionUID = 1L;

		public PasswordNotEqualExpression(String message) {
			super(message);
		}
	}
}
