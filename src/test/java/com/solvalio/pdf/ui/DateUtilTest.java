/*
 * Checks that DateUtil.parsePdfDate reads PDF date strings with a numeric offset, with Z and with
 * fields left out, and returns null for text that is not a date. It also checks that the output of
 * toPdfDate reads back as the same instant.
 */
package com.solvalio.pdf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void readsPdfDatesWithAndWithoutZone() {
		// 2023-01-15 14:30:00 at +05:30 is 09:00 UTC
		assertEquals(1673773200000L, DateUtil.parsePdfDate("D:20230115143000+05'30'").getTime());
		assertEquals(1673773200000L, DateUtil.parsePdfDate("D:20230115090000Z").getTime());
		assertEquals(DateUtil.parsePdfDate("D:20230101000000"), DateUtil.parsePdfDate("2023"));
		assertNull(DateUtil.parsePdfDate("yesterday"));
	}

	@Test
	public void writtenDatesReadBack() {
		Date date = new Date(1673773200000L);
		String text = DateUtil.toPdfDate(date).getString();
		// The 23 characters are the "D:" prefix, 14 digits and a 7-character zone in the form
		// +HH'mm'.
		assertEquals(23, text.length());
		assertEquals(date, DateUtil.parsePdfDate(text));
	}
}
