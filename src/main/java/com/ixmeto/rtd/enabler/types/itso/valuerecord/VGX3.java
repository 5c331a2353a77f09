/*
 * Decodes a reservation extension from a byte array by walking a running index across fixed-width
 * fields and variable-length LOC1 locations. The constructor first lets the VGX base read its
 * header, then reads the last validation time, location and booking reference, then builds a
 * caller-given number of nested Reservation entries, each reporting its own byte length. It
 * finally replaces the inherited size with the total bytes consumed, so that VRDG can step past
 * the extension and pad to a 4-byte boundary.
 */
package com.ixmeto.rtd.enabler.types.itso.valuerecord;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * VGX3
 * <p>
 * Reservation extension; the number of reservations comes from the newest VRType24.
 *
 */
public class VGX3 extends VGX implements
		Serializable {

	private static final long serialVersionUID = 1L;
	private Calendar dtsLastValidation;
	private LOC1 locLastValidation = null;
	private String bookingRef;
	private Reservation[] reservations = null;

	/**
	 * numReservations is supplied by VRDG from the newest VRType24; zero or a negative value skips
	 * the loop and leaves an empty array.
	 */
	protected VGX3(int numReservations, int baseIndex,
			byte[] bytes) {
		super(baseIndex, bytes);
		// Relies on the base constructor having set size to its header length, so parsing resumes
		// right after it.
		int nextIndex = baseIndex + size;

		dtsLastValidation = CalendarUtils.byteArrayToDTS(bytes, nextIndex);
		nextIndex += 3;

		locLastValidation = new LOC1(nextIndex, bytes);
		// LOC1 has no fixed width, so the index advances by the length of the decoded location
		// rather than by a constant.
		nextIndex += locLastValidation.getFullLOC1().length;

		// Decodes 8 bytes with the platform default charset and trims padding; legServiceID and
		// the other Reservation strings are not trimmed.
		bookingRef = new String(bytes, nextIndex, 8).trim();
		nextIndex += 8;

		/**
		 * Reservations are an indeterminate length, Have to scan to find end and then size can be calculated.
		 */
		List<Reservation> reservations = new ArrayList<Reservation>();
		Reservation tmpRes = null;
		// Each entry's length is known only after it is parsed, so entries must be read strictly
		// in order.
		for (int rcvCount = 0; rcvCount < numReservations; rcvCount++) {
			tmpRes = new Reservation(nextIndex, bytes);
			reservations.add(tmpRes);
			nextIndex += tmpRes.byteLength;
		}

		// Copy list into member array.
		this.reservations = new Reservation[reservations.size()];
		this.reservations = reservations.toArray(this.reservations);

		// Overwrites the header-only size with the whole span, e.g. base 20 and end 75 gives 55.
		size = nextIndex - baseIndex;
	}

	/**
	 * @return the bookingRef
	 */
	public String getBookingRef() {
		return bookingRef;
	}

	/**
	 * @return the dtsLastValidation
	 */
	public Calendar getDtsLastValidation() {
		return dtsLastValidation;
	}

	/**
	 * @return the locLastValidation
	 */
	public LOC1 getLocLastValidation() {
		return locLastValidation;
	}

	/**
	 * @return the reservations
	 */
	public Reservation[] getReservations() {
		// Hands back a copy of the array so callers cannot replace the stored entries.
		return reservations.clone();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VGX3 [");
		builder.append(super.toString());
		builder.append("dtsLastValidation=");
		builder.append(CalendarUtils.getRTDSFormattedDateWithTime(dtsLastValidation));
		builder.append(", locLastValidation=");
		builder.append(locLastValidation);
		builder.append(", bookingRef=");
		builder.append(bookingRef);
		builder.append(", reservations=");
		builder.append(Arrays.toString(reservations));
		builder.append("]");
		return builder.toString();
	}

	/**
	 * <p>
	 * Reservation data structure.
	 */
	public static class Reservation implements Serializable {

		private static final long serialVersionUID = 1L;
		private final Calendar dtsLegDeparture;
		private final String legServiceID;
		private final LOC1 legOrigin, legDestination;
		private final String coach, seatNum, accomAttribute;
		private final ITSOCodeResolver.SeatPositionCode seatDirection;
		private final ITSOCodeResolver.BerthPosition berthPosition;
		private final byte reservationType;
		private final boolean cabinShared;
		/**
		 * Read by the enclosing constructor to locate the next reservation.
		 */
		final int byteLength;

		/**
		 * The layout is a 3-byte timestamp, a 6-byte service ID, two LOC1 locations, 2 + 3 + 4
		 * bytes of text and two flag bytes, so byteLength is 20 plus both LOC1 lengths.
		 */
		protected Reservation(int baseIndex, byte[] bytes) {
			int nextIndex = baseIndex;
			dtsLegDeparture = CalendarUtils.byteArrayToDTS(bytes, nextIndex);
			nextIndex += 3;
			legServiceID = new String(bytes, nextIndex, 6);
			nextIndex += 6;
			legOrigin = new LOC1(nextIndex, bytes);
			nextIndex += legOrigin.getFullLOC1().length;
			legDestination = new LOC1(nextIndex, bytes);
			nextIndex += legDestination.getFullLOC1().length;
			coach = new String(bytes, nextIndex, 2);
			nextIndex += 2;
			seatNum = new String(bytes, nextIndex, 3);
			nextIndex += 3;
			accomAttribute = new String(bytes, nextIndex, 4);
			nextIndex += 4;
			// One byte packs three fields: bits 7-6 index the seat direction enum and bits 5-4
			// index the berth enum. For example, 0xA7 gives 2 and 2.
			seatDirection = ITSOCodeResolver.SeatPositionCode.values()[(bytes[nextIndex] & 192) >>> 6];
			berthPosition = ITSOCodeResolver.BerthPosition.values()[(bytes[nextIndex] & 48) >>> 4];
			// The low nibble is the type (7 for 0xA7), and the post-increment moves past the
			// packed byte only after all three reads.
			reservationType = (byte) (bytes[nextIndex++] & 15);
			// Only one bit of this final byte is kept, but the whole byte counts toward
			// byteLength.
			cabinShared = ByteUtils.isBitSet(bytes[nextIndex++], 7);
			byteLength = nextIndex - baseIndex;
		}

		/**
		 * @return the accomAttribute
		 */
		public String getAccomAttribute() {
			return accomAttribute;
		}

		/**
		 * @return the berthPosition
		 */
		public ITSOCodeResolver.BerthPosition getBerthPosition() {
			return berthPosition;
		}

		/**
		 * @return the coach
		 */
		public String getCoach() {
			return coach;
		}

		/**
		 * @return the dtsLegDeparture
		 */
		public Calendar getDtsLegDeparture() {
			return dtsLegDeparture;
		}

		/**
		 * @return the legDestination
		 */
		public LOC1 getLegDestination() {
			return legDestination;
		}

		/**
		 * @return the legOrigin
		 */
		public LOC1 getLegOrigin() {
			return legOrigin;
		}

		/**
		 * @return the legServiceID
		 */
		public String getLegServiceID() {
			return legServiceID;
		}

		/**
		 * @return the reservationType
		 */
		public byte getReservationType() {
			return reservationType;
		}

		/**
		 * @return the seatDirection
		 */
		public ITSOCodeResolver.SeatPositionCode getSeatDirection() {
			return seatDirection;
		}

		/**
		 * @return the seatNum
		 */
		public String getSeatNum() {
			return seatNum;
		}

		/**
		 * @return the cabinShared
		 */
		public boolean isCabinShared() {
			return cabinShared;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("Reservation [dtsLegDeparture=");
			builder.append(CalendarUtils.getRTDSFormattedDateWithTime(dtsLegDeparture));
			builder.append(", legServiceID=");
			builder.append(legServiceID);
			builder.append(", legOrigin=");
			builder.append(legOrigin);
			builder.append(", legDestination=");
			builder.append(legDestination);
			builder.append(", coach=");
			builder.append(coach);
			builder.append(", seatNum=");
			builder.append(seatNum);
			builder.append(", accomAttribute=");
			builder.append(accomAttribute);
			builder.append(", seatDirection=");
			builder.append(seatDirection);
			builder.append(", berthPosition=");
			builder.append(berthPosition);
			builder.append(", reservationType=");
			builder.append(reservationType);
			builder.append(", cabinShared=");
			builder.append(cabinShared);
			builder.append("]");
			return builder.toString();
		}
	}
}
