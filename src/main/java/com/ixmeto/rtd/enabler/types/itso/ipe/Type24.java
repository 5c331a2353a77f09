/*
 * Decodes a packed byte array into a Type24 ticket product record, built on the IPE base class,
 * which holds the header, instance ID, seal and value records. The constructor walks one position
 * cursor through the array. It reads fixed fields and bit-packed counts first, then four
 * locations, dates, payment, a vendor location, and finally repeating sections whose sizes come
 * from those counts. Each nested record class parses itself from a start index and reports its
 * length through a constant or a consumedLength field, which the constructor adds to the cursor.
 * Getters expose the decoded values, flag getters test bits of a 12-bit flags value, and toString
 * lists everything after the base-class text.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.DayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.VRType24;
import com.ixmeto.rtd.enabler.types.itso.valuerecord.ValueRecord;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;

/**
 * All fields are assigned only inside the constructor and no public method changes them, though
 * getters hand out shared LOC1, Calendar and element references.
 */
public class Type24 extends IPE {

	private static final long serialVersionUID = 1L;

	// flags
	private int flags;
	
	private short removeDate;
	private String ticketNum;
	private byte productTypeEncoding;
	private int productRetailer;
	
	/**
	 * Counts decoded from 2-bit or 3-bit fields, so each is 0..3 or 0..7; each one sizes its array
	 * in the constructor.
	 */
	private byte numAssociatedIPEs;
	private byte numDiscounts;
	private byte numSupplements;
	private byte numTransferTypes;
	private byte numInterchanges;
	
	private byte numRestrictionTimeBands;
	private byte numVehicleSpecificRestrictions;
	private byte numRoutingPoints;
	/**
	 * Chosen by a 3-bit index into the AccomodationClassCode constants.
	 */
	private ITSOCodeResolver.AccomodationClassCode classCode;
	private byte autoRenewTimeAfterExpiry;
	/**
	 * Journeys sold and the two period validities are each 9-bit values, 0..511.
	 */
	private short numJourneysSold;
	private short outPeriodValidity;
	private short rtnPeriodValidity;
	private String operatorSpecificity;
	private String faresTypeOfTicket;
	private short numAdults;
	private short numChildren;
	private short numConcession;
	private String idDocRef;
	private LOC1 origin;
	private LOC1 destination;
	private LOC1 altOrigin;
	private LOC1 altDestination;
	private String routeCode;
	private Calendar outPortionValidFrom;
	private Calendar rtnPortionValidFrom;
	private String restrictionCode;
	private DayOfWeek daysTravelPermitted;
	private DayOfWeek daysRestrictionApplies;
	 
	/**
	 * Built from a payment-means nibble, a currency nibble and a four-byte value, with 0 passed
	 * for the second Amount argument.
	 */
	private Amount amountPaid;
	private LOC1 vendorLocation;
	
	// arrays
	private short [] associatedIPEs;
	private Discount [] discounts;
	private String [] supplements;
	private Interchange [] interchanges;
	private Transfer [] transfers;
	private Restriction [] restrictions;
	private VehicleRestriction [] vehicleRestrictions;
	private RoutingPoint [] routingPoints;
	
	
	// optionals
	private PaxDetails paxDetails;
	
	/**
	 * Parses data strictly in order, so every field offset depends on the lengths of all earlier
	 * fields; inserting or reordering a read shifts everything after it. Direct reads past the end
	 * of data throw ArrayIndexOutOfBoundsException.
	 */
	Type24 (IPEDirEntry ipeHeader, byte [] data, int optionalsIndex) {
		
		// Bytes 0 and 1 are not read by this constructor; its own cursor starts at index 2 once
		// the base class is built.
		super(ipeHeader, data, 0);
		
		// initialize position
		int position = 2;
		
		// Remove date
		removeDate = ByteUtils.b2s(data[position++]);
		int tmp = 0xFF;
		short s = 0;
		// Big-endian 16-bit value from bytes 3 and 4, range 0..65535; masking with 0xFF stops
		// negative bytes from sign-extending, e.g. 0x01, 0xF4 gives 500.
		productRetailer = ((data[position++] & tmp) << 8) | (data[position++] & tmp);
		// setFlags reads bytes 5 and 6 but leaves position at 5, so the single increment below
		// skips byte 5 only and byte 6 is read again for its low nibble.
		setFlags(data, position);
		// flags span 12 bits; the product type encoding follows in the low nibble
		position++;
		tmp = 0;
		tmp |= (data[position++] & 0x0F);
		this.productTypeEncoding = (byte) tmp;
		// Ticket number occupies bytes 7 to 10.
		ticketNum = ByteUtils.byteArrayToString(data, position, 4);
		position += 4;
		tmp = 0; 
		byte b = 0;
		tmp = (data[position] & 0xFF);
		// Byte 11 holds four 2-bit counts, highest bits first; e.g. 0x9B (1001 1011) gives 2
		// associated IPEs, 1 discount, 2 supplements and 3 transfer types.
		b = (byte) ((tmp & 0xC0) >>> 6); // 2 bits
		numAssociatedIPEs = b;
		b = (byte) ((tmp & 0x30) >>> 4); // 2 bits
		numDiscounts = b;
		b = (byte) ((tmp & 0x0C) >>> 2); // 2 bits
		numSupplements = b;
		b = (byte) (tmp & 0x03);
		numTransferTypes = b;
		// Pre-increment moves to byte 12 and leaves position on it, matching the pre-increments
		// used by the reads that follow.
		tmp = (data[++position] & 0xFF);
		b = (byte) ((tmp & 0xE0) >>> 5); // 3 bits
		numInterchanges = b;
		b = (byte) ((tmp & 0x1C) >>> 2); // 3 bits
		numRestrictionTimeBands = b;
		// Bytes 12 and 13 are joined into one 16-bit value so the vehicle-restriction count can
		// straddle them; e.g. 0x05 and 0xC8 give 0x05C8: 0 interchanges, 1 time band, 3 vehicle
		// restrictions, 4 routing points, class index 4 and a zero top bit for auto-renew.
		tmp <<= 8;
		tmp |= ((data[++position] & 0xFF));
		b = (byte) ((tmp & 0x380) >>> 7); // 3 bits
		numVehicleSpecificRestrictions = b;
		b = (byte) ((tmp & 0x070) >>> 4); // 3 bits
		numRoutingPoints = b;
		b = (byte) (((tmp & 0x00E) >>> 1)); // 3 bits
		// The 3-bit index 0..7 must be below the number of AccomodationClassCode constants, or
		// values()[b] throws ArrayIndexOutOfBoundsException.
		classCode = ITSOCodeResolver.AccomodationClassCode.values()[b];
		s = 0;
		// Auto-renew time is 6 bits: the last bit of byte 13 becomes bit 5 and the top five bits
		// of byte 14 fill bits 4..0; e.g. 1 and 0x28 give 32 + 5 = 37.
		b = (byte) (((tmp & 0x001)) << 5);
		s |= (data[++position] & 0xF8);
		s = (short) (s >>> 3);
		b |= s;
		autoRenewTimeAfterExpiry = b;
		// Journeys sold is 9 bits: the low three bits of byte 14 shifted up by 6, plus the top six
		// bits of byte 15; e.g. 0x05 and 0x0C give 320 + 3 = 323. Position stays on byte 15
		// because its last two bits start the next field.
		s = 0x07;
		s = (short) (s & (data[position] & 0xFF));
		s = (short) (s << 6);
		s |= ((data[++position] & 0xFC) >>> 2);
		numJourneysSold = s;
		tmp = 0;
		// Java evaluates the left operand first, so position++ reads the low two bits of byte 15
		// and the right operand reads the top seven bits of byte 16, giving a 9-bit value.
		tmp = ((data[position++] & 0x03) << 7) | ((data[position] & 0xFE) >>> 1);
		outPeriodValidity = (short)tmp;
		// Return validity takes the last bit of byte 16 and all of byte 17; position stops on 17,
		// hence the extra increment that follows.
		rtnPeriodValidity = (short) (((data[position++] & 0x01) << 8) | (data[position] & 0xFF));
		position++;
		operatorSpecificity = ByteUtils.byteArrayToString(data, position, 2);
		position += 2;
		faresTypeOfTicket = ByteUtils.byteArrayToString(data, position, 3);
		position += 3;
		numAdults = ByteUtils.b2s(data[position++]);
		numChildren = ByteUtils.b2s(data[position++]);
		numConcession = ByteUtils.b2s(data[position++]);
		idDocRef = ByteUtils.byteArrayToString(data, position, 4);
		position += 4;
		// LOC1 entries have variable length, so each one advances the cursor by its own full
		// encoding and every later offset depends on these four.
		origin = new LOC1(position, data);
		position += origin.getFullLOC1().length;
		
		destination = new LOC1(position, data);
		position += destination.getFullLOC1().length;
		
		altOrigin = new LOC1(position, data);
		position += altOrigin.getFullLOC1().length;
		
		altDestination = new LOC1(position, data);
		position += altDestination.getFullLOC1().length;
		
		routeCode = ByteUtils.byteArrayToString(data, position, 5);
		position += 5;
		// Each valid-from date takes three bytes; the cursor moves by a fixed 3 whatever
		// byteArrayToDTS returns.
		outPortionValidFrom = CalendarUtils.byteArrayToDTS(data, position);
		position += 3;
		rtnPortionValidFrom = CalendarUtils.byteArrayToDTS(data, position);
		position += 3;
		
		restrictionCode = ByteUtils.byteArrayToString(data, position, 2);
		position += 2;
		
		daysTravelPermitted = new DayOfWeek(ByteUtils.b2s(data[position++]));
		daysRestrictionApplies = new DayOfWeek(ByteUtils.b2s(data[position++]));
		
		// One byte carries payment means in its high nibble and currency in its low nibble; only
		// the second read advances position.
		byte paymentMeans = (byte)((data[position] & 0xF0) >>> 4);
		byte currency = (byte)(data[position++] & 0x0F);
		
		// Four bytes, big-endian; e.g. 00 00 01 F4 gives 500, and a first byte of 0x80 or above
		// yields a negative int.
		int amount = 0;
		for (int i = 0; i < 4; i++) {
			amount <<= 8;
			amount |= (data[position++] & 0xFF);
		}
		amountPaid = new Amount(paymentMeans, (short) 0, currency, amount);
		vendorLocation = new LOC1(position, data);
		position += vendorLocation.getFullLOC1().length;
		
		// arrays
		associatedIPEs = new short [numAssociatedIPEs];
		
		// Arrays are sized from the decoded counts, so a zero count leaves an empty array rather
		// than null and the getters' clone calls still work.
		for(int i = 0; i < numAssociatedIPEs; i++) {
			associatedIPEs[i] = ByteUtils.b2s(data[position++]);
		}
		
		discounts = new Discount[numDiscounts];
		
		// populate discounts array
		for(int i = 0; i < numDiscounts; i++) {
			// Discounts have a fixed size of 11 bytes, so the cursor moves by the constant rather
			// than by a per-instance length.
			discounts[i] = new Discount(position, data);
			position += Discount.LEN_DISCOUNT;
		}
		
		supplements = new String[numSupplements];
		
		// populate supplements array
		for(int i = 0; i < numSupplements; i++) {
			// The three bytes are decoded with the platform default charset and trimmed, so
			// padding at either end is dropped.
			supplements[i] = new String(data, position, 3);
			supplements[i] = supplements[i].trim();
			position += 3;
		}		
		
		// The sections are read in this fixed order, interchanges before transfers, even though
		// the transfer count was decoded before the interchange count; variable-length records
		// advance by their own consumedLength.
		interchanges = new Interchange[numInterchanges];
		
		// populate interchanges array
		for(int i = 0; i < numInterchanges; i++) { 
			interchanges[i] = new Interchange(position, data);
			position += interchanges[i].consumedLength;
		}
		
		transfers = new Transfer[numTransferTypes];
		
		// populate transfers array
		for(int i = 0; i < numTransferTypes; i++) { 
			transfers[i] = new Transfer(position, data);
			position += Transfer.LEN_TRANSFER;
		}	
		
		restrictions = new Restriction[numRestrictionTimeBands];
		
		// populate restriction array
		for(int i = 0; i < numRestrictionTimeBands; i++) { 
			restrictions[i] = new Restriction(position, data);
			position += restrictions[i].consumedLength;
		}		
		
		vehicleRestrictions = new VehicleRestriction[numVehicleSpecificRestrictions];
		
		// populate vehicle restrictions array
		for(int i = 0; i < numVehicleSpecificRestrictions; i++) { 
			vehicleRestrictions[i] = new VehicleRestriction(position, data);
			position += vehicleRestrictions[i].consumedLength;
		}	
		
		routingPoints = new RoutingPoint[numRoutingPoints];
		
		// populate routing points array
		for(int i = 0; i < numRoutingPoints; i++) { 
			routingPoints[i] = new RoutingPoint(position, data);
			position += routingPoints[i].consumedLength;
		}	
		
		// Pax details exist only when bit 1 of the header bitmap is set; otherwise paxDetails
		// stays null and no bytes are consumed.
		if (isPaxDetailPresent()) {
			this.paxDetails = new PaxDetails(position, data);
			position += PaxDetails.LEN_PAX_DETAILS;
		}
		
		// Position now points just past the last decoded section, and parseInstanceIDAndSeal is
		// handed that offset.
		parseInstanceIDAndSeal(data, position);
		
	}
	



	public LOC1 getAltDestination() {
		LOC1 l = altDestination;
		return l;
	}

	public LOC1 getAltOrigin() {
		LOC1 l = altOrigin;
		return l;
	}

	public Amount getAmountPaid() {
		Amount a = amountPaid;
		return a;
	}

	public boolean getAreOptionalFieldsPresent() {
		// Optional-field presence comes from bit 2 of the header bitmap, not from the flags value
		// parsed here.
		boolean b = ByteUtils.isBitSet(super.getHeader().getBitMap(), 2);
		return b;
	}

	public short[] getAssociatedIPEs() {
		// Array getters return a shallow clone, so callers can replace entries without affecting
		// this object, but the element objects are shared.
		short [] a = (short [])associatedIPEs.clone();
		return a;
	}

	public byte getAutoRenewTimeAfterExpiry() {
		byte b = autoRenewTimeAfterExpiry;
		return b;
	}

	public ITSOCodeResolver.AccomodationClassCode getClassCode() {
		ITSOCodeResolver.AccomodationClassCode a = classCode;
		return a;
	}

	/**
	 * @return the containsCarnet
	 */
	public boolean getContainsCarnet() {
		// Each flag getter tests one bit of the 12-bit flags value built in setFlags, using the
		// bit numbering of ByteUtils.isBitSet; bits 0 to 9 have getters, and no getter in this
		// class reads bits 10 and 11.
		boolean b = ByteUtils.isBitSet(flags, 4);
		return b;
	}


	/**
	 * @return the containsDuplicate
	 */
	public boolean getContainsDuplicate() {
		boolean b = ByteUtils.isBitSet(flags, 1);
		return b;
	}


	/**
	 * @return the containsFollowOn
	 */
	public boolean getContainsFollowOn() {
		boolean b = ByteUtils.isBitSet(flags, 0);
		return b;
	}
	
	
	/**
	 * @return the containsPassengerDetails
	 */
	public boolean getContainsPassengerDetails() {
		boolean b = ByteUtils.isBitSet(flags, 6);
		return b;
	}



	/**
	 * @return the containsReplacement
	 */
	public boolean getContainsReplacement() {
		boolean b =  ByteUtils.isBitSet(flags, 2);
		return b; 
	}



	/**
	 * @return the containsUnfufilledWarrant
	 */
	public boolean getContainsUnfufilledWarrant() {
		boolean b =  ByteUtils.isBitSet(flags, 3);
		return b; 
	}



	public DayOfWeek getDaysRestrictionApplies() {
		DayOfWeek d = daysRestrictionApplies;
		return d;
	}


	public DayOfWeek getDaysTravelPermitted() {
		DayOfWeek d = daysTravelPermitted;
		return d;
	}


	public LOC1 getDestination() {
		LOC1 l = destination;
		return l;
	}


	public Discount[] getDiscounts() {
		Discount [] d = (Discount[])discounts.clone();
		return d;
	}


	public String getFaresTypeOfTicket() {
		String y = faresTypeOfTicket;
		return y;
	}

	/**
	 * @return the flags
	 */
	public int getFlags() {
		int f = flags;
		return f;
	}

	/**
	 * @param b source data
	 * @param bIndex starting index
	 */
	private void setFlags(byte[] b, int bIndex) {
		// Byte bIndex forms the upper eight bits and the high nibble of the next byte forms the
		// lower four; e.g. 0xA1 then 0x3C gives 0xA13. The caller's position is not changed here.
		this.flags = (b[bIndex] & 0xFF) << 4;
		flags |= ((b[bIndex + 1] & 0xF0) >>> 4);
	}


	public String getIdDocRef() {
		String y = idDocRef;
		return y;
	}


	public Interchange[] getInterchanges() {
		Interchange [] i = (Interchange[])interchanges.clone();
		return i;
	}


	/**
	 * @return instance of newest ValueRecord
	 */
	public VRType24 getNewestVR_2() {
		// Calls super.getNewestVR directly because this class overrides getNewestVR to delegate
		// here; an unqualified call would recurse. The cast throws ClassCastException if the base
		// returns another ValueRecord type.
		VRType24 n = (VRType24) super.getNewestVR();
		return n;
	}
	
	/**
	 * @return instance of newest ValueRecord
	 */
	@Override
	public ValueRecord getNewestVR() {
		// Routes the base-class entry point through the typed getter, so either method returns the
		// same object.
		ValueRecord vr = getNewestVR_2();
		return vr;
	}


	public short getNumAdults() {
		short r = numAdults;
		return r;
	}


	public byte getNumAssociatedIPEs() {
		byte r = numAssociatedIPEs;
		return r;
	}


	public short getNumChildren() {
		short n = numChildren;
		return n;
	}


	public short getNumConcession() {
		short n = numConcession;
		return n;
	}


	public byte getNumDiscounts() {
		byte n = numDiscounts;
		return n;
	}


	public byte getNumInterchanges() {
		byte n = numInterchanges;
		return n;
	}


	public short getNumJourneysSold() {
		short n = numJourneysSold;
		return n;
	}


	public byte getNumRestrictionTimeBands() {
		byte n = numRestrictionTimeBands;
		return n;
	}


	public byte getNumRoutingPoints() {
		byte n = numRoutingPoints;
		return n;
	}


	public byte getNumSupplements() {
		byte n = numSupplements;
		return n;
	}


	public byte getNumTransferTypes() {
		byte n = numTransferTypes;
		return n;
	}


	public byte getNumVehicleSpecificRestrictions() {
		byte n = numVehicleSpecificRestrictions;
		return n;
	}


	public String getOperatorSpecificity() {
		String w = operatorSpecificity;
		return w;
	}


	public LOC1 getOrigin() {
		LOC1 l = origin;
		return l;
	}


	public short getOutPeriodValidity() {
		short s1 = outPeriodValidity;
		return s1;
	}


	public Calendar getOutPortionValidFrom() {
		// The Calendar is returned as the same object, so changes made by a caller are visible
		// through this instance; the same holds for the return-portion date.
		Calendar c = outPortionValidFrom;
		return c;
	}


	public PaxDetails getPaxDetails() {
		PaxDetails p = paxDetails;
		return p;
	}

	public int getProductRetailer() {
		int p = productRetailer;
		return p;
	}


	public byte getProductTypeEncoding() {
		byte p = productTypeEncoding;
		return p;
	}


	/**
	 * @return the removeDate
	 */
	public short getRemoveDate() {
		short r = removeDate;
		return r;
	}


	public String getRestrictionCode() {
		String p = restrictionCode;
		return p;
	}


	public Restriction[] getRestrictions() {
		Restriction [] r = (Restriction[]) restrictions.clone();
		return r;
	}


	public String getRouteCode() {
		String r = routeCode;
		return r;
	}


	public RoutingPoint[] getRoutingPoints() {
		RoutingPoint [] r = (RoutingPoint[]) routingPoints.clone();
		return r;
	}


	public short getRtnPeriodValidity() {
		short r = rtnPeriodValidity;
		return r;
	}


	public Calendar getRtnPortionValidFrom() {
		Calendar r = rtnPortionValidFrom;
		return r;
	}


	public String[] getSupplements() {
		String [] r = (String []) supplements.clone();
		return r;
	}


	public String getTicketNum() {
		String r =  ticketNum;
		return r;
	}


	public Transfer[] getTransfers() {
		Transfer [] r = (Transfer[]) transfers.clone();
		return r;
	}


	public VehicleRestriction[] getVehicleRestrictions() {
		VehicleRestriction [] v = (VehicleRestriction[]) vehicleRestrictions.clone();
		return v;
	}


	public LOC1 getVendorLocation() {
		LOC1 l = vendorLocation;
		return l;
	}


	/**
	 * @return the isAutoRenewEnabled
	 */
	public boolean isAutoRenewEnabled() {
		boolean b = ByteUtils.isBitSet(flags, 9);
		return b;
	}


	/**
	 * @return the isCompanionPermitted
	 */
	public boolean isCompanionPermitted() {
		boolean b = ByteUtils.isBitSet(flags, 8);
		return b;
	}

	public boolean isNumReservationsPresent() {
		// Reservation-count presence is bit 3 of the header bitmap; no field in this class is
		// decoded from it.
		boolean b = ByteUtils.isBitSet(super.getHeader().getBitMap(), 3);
		return b;
	}

	public boolean isPaxDetailPresent() {
		// Bit 1 of the header bitmap; the constructor uses this same test to decide whether
		// PaxDetails bytes follow the routing points.
		boolean b = ByteUtils.isBitSet(super.getHeader().getBitMap(), 1);
		return b;
	}


	/**
	 * @return the isReservationMandatory
	 */
	public boolean isReservationMandatory() {
		boolean b = ByteUtils.isBitSet(flags, 7);
		return b;
	}


	/**
	 * @return the isTestTicket
	 */
	public boolean isTestTicket() {
		boolean b = ByteUtils.isBitSet(flags, 5);
		return b;
	}


	@Override
	public String toString() {
		// Starts from the base-class text and appends each decoded field; flag values come from
		// the getters rather than from the raw flags int.
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(", removeDate=").append(removeDate);
		builder.append(", productRetailer=").append(productRetailer);
		builder.append(", containsFollowOn=").append(getContainsFollowOn());
		builder.append(", containsDuplicate=").append(getContainsDuplicate());
		builder.append(", containsReplacement=").append(getContainsReplacement());
		builder.append(", containsUnfufilledWarrant=").append(getContainsUnfufilledWarrant());
		builder.append(", containsCarnet=").append(getContainsCarnet());
		builder.append(", isTestTicket=").append(isTestTicket());
		builder.append(", containsPassengerDetails=").append(getContainsPassengerDetails());
		builder.append(", isReservationMandatory=").append(isReservationMandatory());
		builder.append(", isCompanionPermitted=").append(isCompanionPermitted());
		builder.append(", isAutoRenewEnabled=").append(isAutoRenewEnabled());
		builder.append(", productTypeEncoding=").append(productTypeEncoding);
		builder.append(", ticketNum=").append(ticketNum);
		builder.append(", classCode=").append(classCode);
		builder.append(", AutoRenewAfterExpTime=").append(autoRenewTimeAfterExpiry);
		builder.append(", numJourneysSold=").append(numJourneysSold);
		builder.append(", outPeriodValidity=").append(outPeriodValidity);
		builder.append(", rtnPeriodValidity=").append(rtnPeriodValidity);
		builder.append(", operatorSpecificity=").append(operatorSpecificity);
		builder.append(", faresTypeOfTicket=").append(faresTypeOfTicket);
		builder.append(", adults=").append(numAdults);
		builder.append(", children=").append(numChildren);
		builder.append(", concession=").append(numConcession);
		builder.append(", idDocRef=0x").append(idDocRef);
		builder.append(", origin=").append(origin);
		builder.append(", destination=").append(destination);
		builder.append(", altOrigin=").append(altOrigin);
		builder.append(", altDestination=").append(altDestination);
		builder.append(", routeCode=0x").append(routeCode);
		builder.append(", outPortionValidFrom=").append(CalendarUtils.getRTDSFormattedDateWithTime(outPortionValidFrom));
		builder.append(", rtnPortionValidFrom=").append(CalendarUtils.getRTDSFormattedDateWithTime(rtnPortionValidFrom));
		builder.append(", rstrnCode=0x").append(restrictionCode);
		builder.append(", daysCanTravel=").append(daysTravelPermitted);
		builder.append(", daysRstrnApplies=").append(daysRestrictionApplies);
		builder.append(", amountPaid=").append(amountPaid);
		builder.append(", vendorLocation=").append(vendorLocation);
		builder.append(", associatedIPEs=").append(Arrays.toString(associatedIPEs));
		builder.append(", discounts=").append(Arrays.toString(discounts));
		builder.append(", supplements=").append(Arrays.toString(supplements));
		builder.append(", interchanges=").append(Arrays.toString(interchanges));
		builder.append(", transfers=").append(Arrays.toString(transfers));
		builder.append(", restrictions=").append(Arrays.toString(restrictions));
		builder.append(", vehicleRstrns=").append(Arrays.toString(vehicleRestrictions));
		builder.append(", routingPoints=").append(Arrays.toString(routingPoints));
		// paxDetails is appended only when the bitmap says it was parsed, so absent details add no
		// text.
		if (isPaxDetailPresent()) {
			builder.append(", paxDetails=").append(paxDetails);
		}
		// iin, instanceID, seal and getVRDGs all come from the base class.
		if (isIINPresent()) {
			builder.append(", IIN=").append(iin);
		}
		return builder.append(", instanceID=").append(instanceID).append(", seal=0x")
				.append(ByteUtils.byteArrayToString(seal)).append(", VRDGs=").append(getVRDGs()).append("]").toString();
	}
	
	/**
	 * Decodes a location followed by one byte whose top two bits give the via or not-via marker;
	 * consumedLength counts the LOC1 encoding plus that byte, and the outer loop adds it to its
	 * cursor.
	 */
	public static class RoutingPoint implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			String s = "RoutingPoint [routingLocation=" + routingLocation
					+ ", viaNotVia=" + viaNotVia + "]";
			return s;
		}

		private LOC1 routingLocation;
		private String viaNotVia;
		private int consumedLength;
		
		private RoutingPoint (int index, byte [] data) {
			
			// position index
			int position = index;
			
			// LOC1 routingLocation
			routingLocation = new LOC1(position, data);
			position += routingLocation.getFullLOC1().length;
			// String viaNotVia
			viaNotVia = ByteUtils.byteToString((byte)((data[position] & 192) >> 6));
			// Plus one for the marker byte, which is read but never stepped past with position;
			// the other six bits of that byte are ignored.
			consumedLength = position + 1 - index;
		}
		
		public LOC1 getRoutingLocation() {
			LOC1 b = routingLocation;
			return b;
		}
		public String getViaNotVia() {
			String d = viaNotVia;
			return d;
		}
		
	}
	/**
	 * Decodes a location, a six-byte service identifier and a byte pair holding an 11-bit
	 * departure time and a restriction bit, so consumedLength is the LOC1 length plus 8.
	 */
	public static class VehicleRestriction implements Serializable {

		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			String s = "VehicleRestriction [departureLocation="
					+ departureLocation
					+ ", serviceID=0x"
					+ serviceID
					+ ", vehicleDepartureTime=" + vehicleDepartureTime
					+ ", isRestriction=" + isRestriction + "]";
			return s;
		}
		
		private LOC1 departureLocation;
		private String serviceID;
		private short vehicleDepartureTime;
		private boolean isRestriction;
		private int consumedLength;
		
		private VehicleRestriction (int index, byte [] data) {
			
			// initialize members
			departureLocation = null;
			serviceID = null;
			isRestriction = false;

			// position index
			int position = index;
			// LOC1 departureLocation;
			departureLocation = new LOC1(position, data);
			position += departureLocation.getFullLOC1().length;
			// String serviceID;
			serviceID = ByteUtils.byteArrayToString(data, position, 6);
			position += 6;
			// short vehicleDepartureTime;
			vehicleDepartureTime = (short)((((int)data[position++]) & 0xFF) << 3);
			// Departure time is 11 bits: all of the first byte shifted left 3, plus the top three
			// bits of the second; e.g. 0x2D and 0xA0 give 360 + 5 = 365.
			vehicleDepartureTime |= ((data[position] & 224) >>> 5);
			// boolean isRestriction;
			isRestriction = ByteUtils.isBitSet(data[position++], 4);
			consumedLength = position - index; 
			
		}
		
		public LOC1 getDepartureLocation() {
			LOC1 c = departureLocation;
			return c;
		}
		public String getServiceID() {
			String d = serviceID;
			return d;
		}
		public short getVehicleDepartureTime() {
			short e = vehicleDepartureTime;
			return e;
		}
		public boolean isRestriction() {
			boolean f = isRestriction;
			return f;
		}
		
	}

	/**
	 * Decodes a two-byte operator field, a location, a 2-bit band flag with two 11-bit times, and
	 * a byte of two boolean flags, so consumedLength is the LOC1 length plus 6.
	 */
	public static class Restriction implements Serializable {

		private static final long serialVersionUID = 1L;
		
		@Override
		public String toString() {
			String s = "Restriction [operatorApplicability="
					+ operatorApplicability
					+ ", locationApplicability=" + locationApplicability
					+ ", timeBandFlag=" + timeBandFlag + ", startTime="
					+ startTime + ", endTime=" + endTime + ", onArrive="
					+ onArrive + ", isValidInTimeBand=" + isValidInTimeBand
					+ "]";
			return s;
		}
		private String operatorApplicability;
		private LOC1 locationApplicability;
		private byte timeBandFlag;
		private short startTime;
		private short endTime;
		private boolean onArrive;
		private boolean isValidInTimeBand;
		private int consumedLength;
		
		private Restriction (int index, byte [] data) {
			
			// initial values
			onArrive = false;
			isValidInTimeBand = false;
			
			// position index
			int position = index;
			// String operatorApplicability
			operatorApplicability = ByteUtils.byteArrayToString(data, position, 2);
			position += 2;
			// LOC1 locationApplicability
			locationApplicability = new LOC1(position, data);
			position += locationApplicability.getFullLOC1().length;
			// byte timeBandFlag;
			timeBandFlag = (byte)((data[position] & 192) >>> 6);
			// short startTime;
			startTime = (short)(((int)data[position++] & 63) << 5);
			// Start time is 11 bits: the low six bits of the band byte shifted left 5, plus the
			// top five bits of the next byte; e.g. 0x41 then 0xE2 gives band flag 1 and start 32 +
			// 28 = 60.
			startTime |= ((data[position] & 248) >>> 3); 
			// short endTime;
			endTime = (short)(((int)data[position++] & 7) << 8);
			// End time is 11 bits, from the low three bits of the shared byte and all of the
			// following byte; continuing the example, 0xE2 then 0x1C gives 512 + 28 = 540.
			endTime |= data[position++] & 0xFF;
			// boolean onArrive; boolean isValidInTimeBand; both in the same byte
			if ((data[position] & 128) == 128) {
				onArrive = true;
			}
			
			if ((data[position] & 64) == 64) {
				isValidInTimeBand = true;
			}
			position++;
			
			consumedLength = position - index;
			
		}
		
		public short getEndTime() {
			short c = endTime;
			return c;
		}
		public LOC1 getLocationApplicability() {
			LOC1 b = locationApplicability;
			return b;
		}
		public String getOperatorApplicability() {
			String a = operatorApplicability;
			return a;
		}
		public short getStartTime() {
			short e = startTime;
			return e;
		}
		public byte getTimeBandFlag() {
			byte d = timeBandFlag;
			return d;
		}
		public boolean isOnArrive() {
			boolean f = onArrive;
			return f;
		}
		public boolean isValidInTimeBand() {
			boolean j = isValidInTimeBand;
			return j;
		}
		
	}

	
	/**
	 * Fixed three-byte record holding an entitlement byte, a 9-bit transfer count and a 6-bit
	 * extended validity period; it needs no consumedLength because the outer loop advances by
	 * LEN_TRANSFER.
	 */
	public static class Transfer implements Serializable {

		@Override
		public String toString() {
			String s = "Transfer [entitlementType=" + entitlementType
					+ ", numTransfers=" + numTransfers
					+ ", extendedValidityPeriod=" + extendedValidityPeriod
					+ "]";
			return s;
		}

		private static final long serialVersionUID = 1L;
		private static final int LEN_TRANSFER = 3;
		
		private short entitlementType;
		private short numTransfers;
		private byte extendedValidityPeriod;
		
		private Transfer (int index, byte [] data) {
			
			// position index
			int position = index;
			// short entitlementType
			entitlementType = ByteUtils.b2s(data[position++]);
			// short numTransfers;
			numTransfers = (short)((((int)data[position++]) & 0xFF) << 1);
			// The ninth bit of the count is the top bit of the third byte; e.g. 0x03 then 0x85
			// gives 6 + 1 = 7 transfers and an extended validity of 5, and bit 6 of that byte
			// feeds no field.
			numTransfers |= ((short)(data[position] & 0x80) >>> 7);
			// byte extendedValidityPeriod;
			extendedValidityPeriod = (byte)(data[position] & 63);
			
		}
		
		public short getEntitlementType() {
			return entitlementType;
		}
		public byte getExtendedValidityPeriod() {
			return extendedValidityPeriod;
		}
		public int getNumTransfers() {
			return numTransfers;
		}
		
	}

	/**
	 * Decodes exit and entry locations followed by a byte whose top six bits give the permitted
	 * time, 0..63, so consumedLength is both LOC1 lengths plus one.
	 */
	public static class Interchange implements Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			String s = "Interchange [exit=" + exit + ", entry=" + entry
					+ ", permittedTime=" + permittedTime + "]";
			return s;
		}
		
		private LOC1 exit;
		private LOC1 entry;
		private byte permittedTime;
		private int consumedLength;
		
		private Interchange (int index, byte [] data) {
			
			// initialize members
			exit = null;
			entry = null;
			
			// position index
			int position = index;
			//LOC1 exit;
			exit = new LOC1(position, data);
			position += exit.getFullLOC1().length;
			// LOC1 entry;
			entry = new LOC1(position, data);
			position += entry.getFullLOC1().length;
			// 6 bits permitted time, 2 bits unused
			permittedTime = (byte)((data[position] & 0xFC) >>> 2);
			// Plus one for the time byte, which position does not step past.
			consumedLength = position + 1 - index;
		}
		
		public LOC1 getInterchangeEntry() {
			return entry;
		}
		
		public LOC1 getInterchangeExit() {
			return exit;
		}
		public byte getPermittedInterchangeTime() {
			return permittedTime;
		}
		
	}
	
	/**
	 * Fixed 11-byte record: a five-byte code, a four-byte big-endian amount, and two bytes packing
	 * a 10-bit percentage and a 5-bit code type.
	 */
	public static class Discount implements Serializable {
		
		@Override
		public String toString() {
			String s = "Discount [discountCode=0x" + discountCode
					+ ", discountAmount=" + discountAmount
					+ ", discountPercentage=" + discountPercentage
					+ ", discountCodeType=" + discountCodeType + "]";
			return s;
		}

		private static final long serialVersionUID = 1L;
		private static final int LEN_DISCOUNT = 11;
		
		private String discountCode;
		private int discountAmount;
		private short discountPercentage;
		private String discountCodeType;
		
		private Discount (int index, byte [] data) {
			
			// position index
			int position = index;
			//String discountCode;
			discountCode = ByteUtils.byteArrayToString(data, position, 5);
			position += 5;			
			//int discountAmount;
			int tmp = 0;
			for (int i = 0; i < 4; i++) {
				tmp <<= 8;
				// Same big-endian accumulation as amountPaid; masking keeps each byte unsigned
				// before it is ORed in.
				tmp = (int)(tmp | ((int)(data[position++]) & 0xFF));
			}
			discountAmount = tmp;
			//short discountPercentage;
			discountPercentage = (short) ((data[position++] & 0xFF) << 2);
			// The 10-bit percentage takes the whole first byte shifted left 2 plus the top two
			// bits of the next; e.g. 0x19 then 0x4A gives 100 + 1 = 101, and the same second byte
			// yields code type (0x4A & 0x3E) >>> 1 = 5.
			discountPercentage |= (data[position] & 0xC0) >> 6; 
			//String discountCodeType;
			byte b = (byte)((data[position] & 0x3E) >>> 1);
			discountCodeType = ByteUtils.byteToString(b);			
		}
		
		public int getDiscountAmount() {
			return discountAmount;
		}
		
		public String getDiscountCode() {
			return discountCode;
		}
		
		public String getDiscountCodeType() {
			return discountCodeType;
		}
		
		public short getDiscountPercentage() {
			return discountPercentage;
		}
	}
	
	/**
	 * Fixed 21-byte record: a 20-byte name decoded with the platform default charset and trimmed,
	 * then a byte whose top two bits index ITSOCodeResolver.Gender; an index past its constants
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static class PaxDetails implements Serializable {
		
		private static final long serialVersionUID = 1L;
		private static final int LEN_PAX_DETAILS = 21;
		
		private String name = "";
		private ITSOCodeResolver.Gender gender;
		
		private PaxDetails (int index, byte [] data) {
			// position index
			int position = index;
			//String name
			name = new String(data, position, 20);
			name = name.trim();
			position += 20;
			byte b = (byte)((data[position] & 0xC0) >>> 6);
			gender = ITSOCodeResolver.Gender.values()[b];
		}
		
		public ITSOCodeResolver.Gender getGender() {
			return gender;
		}
		
		public String getName() {
			return name;
		}
		
		@Override
		public String toString() {
			String s = "PaxDetails [name=" + name + ", gender=" + gender + "]";
			return  s;
		}
		
	}




}
