/*
 * Decodes one fixed-layout binary record into typed fields, all set in the constructor and then
 * exposed through getters and toString. The constructor reads the buffer front to back: the issue
 * date and flags, the passback time and amount, the service-status bits, then either fare bytes or
 * three location entries, event types, a last-use stamp and an optional sequence byte. After that
 * come an instance ID, seal, photocard number and expiry offset, whose positions move with the
 * sequence byte. isSeqNumPresent reads the header bitmap through the superclass, so both the
 * constructor and toString depend on that header.
 */
package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOCE;

import java.util.Arrays;
import java.util.Calendar;

public class Type27 extends IPE
{
   private static final long serialVersionUID = 1L;

   private Calendar issueDate;
   private boolean euro = false;
   private boolean child = false;
   private byte passbackTime;
   private Amount amountPaid;
   private boolean offPeakOnly = false;
   private boolean weekdayOnly = false;
   private boolean firstClass = false;
   private boolean ownerDefinedExpiryTime = false;
   private boolean fareValue = false;
   private String fareBytes;
   private LOCE geoValidityOrigin;
   private LOCE geoValidityDest;
   private LOCE geoValidityVia;
   private ITSOCodeResolver.EventTypeCode event1;
   private ITSOCodeResolver.EventTypeCode event2;
   private Calendar lastUseDTS;
   private String photocardNumber;
   private short expiryDateOffset;
   private short seqNum = 0;

   Type27(IPEDirEntry directoryEntry, byte[] iPEData, int secApplicationEF)
   {
      // The superclass constructor runs first; isSeqNumPresent later reads its header via
      // getHeader, so the order matters.
      super(directoryEntry, iPEData,0);

      /*
       * read bytes 2 through 3 (14 significant bits) issue date
       */
      int daysSince1990 = ((iPEData[2] & 0xFF) << 8 | iPEData[3] & 0xFC) >>> 2;

      // The 14 bits are byte 2 plus the top six bits of byte 3, shifted right by two; bytes 0x01
      // and 0x04 give 0x0104 >>> 2 = 65 days.
      issueDate = CalendarUtils.createITSODate(daysSince1990);

      /*
       * read byte 3 (2 significant bits)
       */
      euro = ByteUtils.isBitSet(iPEData[3], 1);
      // These flags share byte 3 with the lowest bits of the issue date.
      child = ByteUtils.isBitSet(iPEData[3], 0);

      /*
       * read byte 4 high nibble: passback time
       */

      passbackTime = (byte)((iPEData[4] & 0xF0) >>> 4);

      /*
       * read byte 4 low nibble (amount flags) and bytes 5 to 6 (amount value)
       */
      byte amountControlFlags = (byte)(iPEData[4] & 0x0F);

      // The value is big-endian across bytes 5 and 6, so it ranges from 0 to 65535; for example,
      // 0x01 and 0x2C give 300.
      int holdAmoutValue = (iPEData[5] & 0xFF) << 8 | iPEData[6] & 0xFF;
      
      // Only the control flags and the value come from this record; the two middle arguments are
      // fixed at zero.
      amountPaid = new Amount(amountControlFlags,(short)0x00,(byte)0x00,holdAmoutValue);

      /*
       * read byte 7 high nibble: service status
       */
      byte serviceStatusInd = (byte)((iPEData[7] & 0xF0) >>> 4);
      
      // The high nibble has already been shifted down, so bit indices 0 to 3 cover the four
      // service-status flags.
      offPeakOnly = ByteUtils.isBitSet(serviceStatusInd, 0);
      weekdayOnly = ByteUtils.isBitSet(serviceStatusInd, 1);
      firstClass = ByteUtils.isBitSet(serviceStatusInd, 2);
      ownerDefinedExpiryTime = ByteUtils.isBitSet(serviceStatusInd, 3);

      // a zero low nibble in byte 7 means fare bytes follow instead of geo validity
      if ((iPEData[7] & 0x0F) == 0)
      {
         /*
          * read bytes 8 to 19 fare bytes
          */
         fareValue = ByteUtils.isBitSet(iPEData[8], 7);
         // Clearing the top bit keeps the fareValue flag out of the fare string; this changes the
         // caller's array in place.
         iPEData[8] &= ~0x80;
         // Twelve bytes, 8 through 19, occupy the same span that the three 4-byte location entries
         // use in the other branch.
         fareBytes = ByteUtils.byteArrayToString(iPEData, 8, 12);
      }
      else
      {
         /*
          * read bytes 8 to 11 Geo Validity origin
          */
         byte locationType = (byte)((byte)(iPEData[7] & 0x0F) + 200);

         // The nonzero low nibble is offset by 200 to form the location type; for example, nibble
         // 3 gives 203, and all three entries share it.
         geoValidityOrigin = new LOCE(8, iPEData, locationType, 4);

         /*
          * read bytes 12 to 15 Geo Validity Destination
          */
         geoValidityDest = new LOCE(12, iPEData, locationType, 4);
         
         /*
          * read bytes 16 to 19 Geo Validity Via
          */
         geoValidityVia = new LOCE(16, iPEData, locationType, 4);
      }

      /*
       * Read byte 20 event types
       * High order nybble of byte is the Event Type for event 1
       * Low order nybble of byte is the Event Type for event 2
       */
      event1 = ITSOCodeResolver.EventTypeCode.values()[(iPEData[20]&0xF0)>>>4];
      // Each nibble indexes the enum's values directly; if a nibble is at least the number of
      // constants, values() throws ArrayIndexOutOfBoundsException.
      event2 = ITSOCodeResolver.EventTypeCode.values()[iPEData[20]&0x0F];

      /*
       * read bytes 21 to 23 last use DTS
       */
      lastUseDTS = CalendarUtils.byteArrayToDTS(iPEData, 21);

      // Everything before this point sits at fixed positions; only the tail of the record moves.
      int offset;

      /*
       * read byte 24 sequence number (optional)
       */
      if (isSeqNumPresent())
      {
         // The sequence byte takes byte 24, so the tail starts one byte later.
         offset = 25;
         seqNum = ByteUtils.b2s(iPEData[24]);
      }
      else
      {
         offset = 24;
      }

      /*
       * move offset from current position up to next 4 byte boundary
       */
      while (offset % 4 != 0)
      {
         // Rounds up to a multiple of 4, so 25 becomes 28 and 24 stays 24; the instance ID then
         // starts at 28 or 24.
         offset++;
      }

      /*
       * read bytes next 8 bytes
       */
      instanceID = new IPEInstanceID(offset,iPEData);
      
      // The instance ID takes 8 bytes, so the seal starts at 36 or 32.
      offset = offset + 8;
      
      /*
       * read next 8 bytes (seal)
       */
      seal = Arrays.copyOfRange(iPEData,offset,offset+8);
      
      // The photocard number therefore starts at 44 or 40, and the expiry offset byte follows it
      // at 47 or 43.
      offset = offset + 8;

      /*
       * Read next 3 bytes (3 * 8 = 24 significant bits) for photocard number
       */
      photocardNumber = ByteUtils.byteArrayToString(iPEData, offset, 3);
      
      /*
       * Read next byte for expiry date offset
       */
      expiryDateOffset = ByteUtils.b2s(iPEData[offset + 3]);
   }

   public Amount getAmountPaid()
   {
      return amountPaid;
   }

   public ITSOCodeResolver.EventTypeCode getEvent1()
   {
      return event1;
   }

   public ITSOCodeResolver.EventTypeCode getEvent2()
   {
      return event2;
   }

   public short getExpiryDateOffset()
   {
      return expiryDateOffset;
   }

   public String getFareBytes()
   {
      return fareBytes;
   }

   public LOCE getGeoValidityDest()
   {
      return geoValidityDest;
   }

   public LOCE getGeoValidityOrigin()
   {
      return geoValidityOrigin;
   }

   public LOCE getGeoValidityVia()
   {
      return geoValidityVia;
   }

   public Calendar getIssueDate()
   {
      return issueDate;
   }

   public Calendar getLastUseDTS()
   {
      return lastUseDTS;
   }

   public byte getPassbackTime()
   {
      return passbackTime;
   }

   public String getPhotocardNumber()
   {
      return photocardNumber;
   }

   public short getSeqNum()
   {
      return seqNum;
   }

   public boolean isChild()
   {
      return child;
   }

   public boolean isEuro()
   {
      return euro;
   }

   public boolean isFareValue()
   {
      return fareValue;
   }

   public boolean isFirstClass()
   {
      return firstClass;
   }

   public boolean isOffPeakOnly()
   {
      return offPeakOnly;
   }

   public boolean isOwnerDefinedExpiryTime()
   {
      return ownerDefinedExpiryTime;
   }

   public boolean isSeqNumPresent()
   {
      // Bit 7 of the header bitmap selects both the tail layout in the constructor and whether
      // toString prints seqNum.
      boolean seqNumPresent = ByteUtils.isBitSet(super.getHeader().getBitMap(), 7);
      return seqNumPresent;
   }

   public boolean isWeekdayOnly()
   {
      return weekdayOnly;
   }

   public String toString()
   {
      StringBuilder buff = new StringBuilder(super.toString());
      
      /*
       * following fields are the result of parsing the contents of the IPE 
       */
      buff.append(", issueDate=");
      buff.append(CalendarUtils.getRTDSFormattedDateWithTime(issueDate));
      buff.append(", isEuro=");
      buff.append(euro);
      buff.append(", isChild=");
      buff.append(child);
      buff.append(", passbackTime=");
      buff.append (passbackTime);
      buff.append(", amountPaid=");
      buff.append(amountPaid);
      buff.append(", offPeakOnly=");
      buff.append (offPeakOnly);
      buff.append(", weekdayOnly=");
      buff.append (weekdayOnly);
      buff.append(", firstClass=");
      buff.append (firstClass);
      buff.append(", ownerExpiry=");
      buff.append (ownerDefinedExpiryTime);
      
      // fareBytes is assigned only in the fare branch, so a non-null value shows that the geo
      // fields were never set.
      if (fareBytes != null)
      {
         buff.append(", isFareValue=");
         buff.append(fareValue);
         buff.append(", fareBytes=0x");
         buff.append(fareBytes);
      }
      else
      {
         buff.append(", geoValidityOrigin=");
         buff.append(geoValidityOrigin);
         buff.append(", geoValidityDest=");
         buff.append(geoValidityDest);
         buff.append(", geoValidityVia=");
         buff.append(geoValidityVia);
      }

      buff.append(", event1=");
      buff.append(event1);
      buff.append(", event2=");
      buff.append(event2);
      buff.append(", lastUseDTS=");
      buff.append(CalendarUtils.getRTDSFormattedDateWithTime(lastUseDTS));
      buff.append(", photocardNumber=0x");
      buff.append(photocardNumber);
      buff.append(", expiryDateOffset=");
      buff.append(expiryDateOffset);

      // When the flag is clear, seqNum keeps its initial 0 and is left out of the report.
      if (isSeqNumPresent())
      {
    	  buff.append(", seqNum=");
    	  buff.append(seqNum);
      }
      buff.append(", instanceID=");
      buff.append(instanceID);
      buff.append(", seal=0x");
      buff.append(ByteUtils.byteArrayToString(seal));
      buff.append("]");
      
      String report = buff.toString();
      
      return report;
   }

}
