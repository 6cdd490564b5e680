/*
 * Loads an HTML report file into a dom4j Document. readFile calls filter, which reads the whole
 * file, trims the second table as text, and splices it back into the document. The result then
 * goes through HtmlCleaner so that it parses as XML. A missing table or a read or parse error
 * gives null rather than an exception. getHash is separate and turns a string into hex MD5 text.
 */
package com.misavex.rm.helper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;

/** Helper class for file operations. */
public class FileUtil {

	/** The logger. */
	private static final Log logger = LogFactory.getLog(FileUtil.class);

	/**
	 * Markers match as plain, case-sensitive substrings, so the start marker also matches a tag
	 * that carries attributes, but uppercase tags are not found.
	 */
	private static final String TABLE_START = "<table";
	private static final String TABLE_END = "</table>";

	/** Instantiates FileUtil. */
	private FileUtil() {
	}

	/**
	 * Opens file, read it and return as Document.
	 * 
	 * @param fileName
	 *            the file name.
	 * @return the document, or null in case of error.
	 */
	public static Document readFile(String fileName) {
		Document doc;
		try {
			// A null from filter means fewer than two complete tables were found; it is passed on
			// as null without logging.
			String document = filter(fileName);

			if (document == null) {
				return null;
			}

			// The cleaner drops unknown and deprecated tags, the XML declaration, xmlns attributes
			// and the doctype, so its output string can go straight into dom4j's parser; all
			// options are set before clean() is called.
			HtmlCleaner cleaner = new HtmlCleaner();
			CleanerProperties properties = cleaner.getProperties();
			properties.setOmitUnknownTags(true);
			properties.setOmitXmlDeclaration(true);
			properties.setNamespacesAware(false);
			properties.setOmitDeprecatedTags(true);
			properties.setOmitDoctypeDeclaration(true);
			TagNode node = cleaner.clean(document);
			doc = DocumentHelper.parseText(new SimpleXmlSerializer(properties).getAsString(node));
		} catch (IOException e) {
			logger.error(e.getMessage());
			return null;
		} catch (DocumentException e) {
			logger.error(e.getMessage());
			return null;
		}

		return doc;
	}

	/**
	 * Reads the file and cleans up its second table: drops lines containing "modify" and strips formatting
	 * attributes.
	 * 
	 * @param fileName
	 *            the file name.
	 * @return filtered document, or null if the second table is not found
	 * @throws IOException
	 *             if the file can't be read
	 */
	private static String filter(String fileName) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));

		StringBuilder documentTmp = new StringBuilder();
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				// Every line, the last included, gets a trailing newline, so the later split on
				// newlines gives one entry per source line.
				documentTmp.append(line).append("\n");
			}
		} finally {
			br.close();
		}

		String document = documentTmp.toString();

		// Each search starts from the previous match, so the second table is the first start
		// marker after the first table's end marker. For "<table>a</table><table>b</table>",
		// firstTableEnd is 8, secondTableStart is 16 and secondTableEnd is 24.
		int firstTableStart = document.indexOf(TABLE_START);
		if (firstTableStart < 0) {
			return null;
		}

		int firstTableEnd = document.indexOf(TABLE_END, firstTableStart);
		if (firstTableEnd < 0) {
			return null;
		}

		int secondTableStart = document.indexOf(TABLE_START, firstTableEnd);
		if (secondTableStart < 0) {
			return null;
		}

		int secondTableEnd = document.indexOf(TABLE_END, secondTableStart);
		if (secondTableEnd < 0) {
			return null;
		}

		// Adding the closing tag's length keeps the whole closing tag in the slice: with
		// secondTableEnd 24, the slice runs from 16 up to 32.
		String secondTable = document.substring(secondTableStart, secondTableEnd + TABLE_END.length());

		String[] lines = secondTable.split("\n");

		List<String> filteredLines = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) {
			// A line that contains "modify" anywhere, in text or in an attribute, is dropped
			// whole.
			if (lines[i].indexOf("modify") < 0) {
				filteredLines.add(lines[i]);
			}
		}

		StringBuilder secondTableTmp = new StringBuilder();
		for (String string : filteredLines) {
			secondTableTmp.append(string).append("\n");
		}

		secondTable = secondTableTmp.toString();

		// The first pattern removes bgcolor and style attributes with double-quoted values. The
		// second removes class or align with an unquoted value from the three listed words. Both
		// need exactly one leading space, so an attribute after a tab or newline stays.
		secondTable = secondTable.replaceAll(" (bgcolor|style)=\"[^\"]*\"", "");
		secondTable = secondTable.replaceAll(" (class|align)=(msdate|mspt|right)", "");

		// Text before and after the second table is kept exactly as read; only the filtered table
		// is swapped in.
		document = document.substring(0, secondTableStart) + secondTable
				+ document.substring(secondTableEnd + TABLE_END.length());

		return document;
	}

	/**
	 * Returns hash of given string.
	 * 
	 * @param input
	 *            the string to hash.
	 * @return the hash as a string, or null if MD5 is not available.
	 */
	public static String getHash(String input) {

		// A null input is hashed as if it were an empty string rather than failing.
		if (input == null) {
			input = "";
		}

		byte[] bytes = input.getBytes();

		MessageDigest algorithm;

		try {
			algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			byte messageDigest[] = algorithm.digest();
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < messageDigest.length; i++) {
				// Two hex digits for every byte, so byte 10 gives "0a" and byte -1 gives "ff".
				hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			System.err.println(input);
			return null;
		}
	}
}
