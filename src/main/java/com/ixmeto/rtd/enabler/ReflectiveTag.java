package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.common.tlv.TlvElement;
import com.ixmeto.rtd.enabler.common.tlv.TlvParser;
import com.ixmeto.rtd.enabler.xml.XmlCompositeField;
import com.ixmeto.rtd.enabler.xml.XmlConverter;
import com.ixmeto.rtd.enabler.xml.XmlField;
import com.ixmeto.rtd.enabler.xml.XmlNode;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * TLV element holding a tag and its content, with helpers that read object getters through
 * reflection and turn their values into XML fields.
 */
public class ReflectiveTag implements TlvElement {

  private TlvParser parser;
  private byte tag;
  private byte[] data;

  /**
   * Constructor instantiating the data structure.
   * 
   * @param parser TLV parser to be used by the newly created instance
   * @param tag TLV tag value to be associated with this object
   * @param data TLV content payload used by this object as well
   */
  public ReflectiveTag(TlvParser parser, byte tag, byte[] data) {
    this.parser = parser;
    this.tag = tag;
    this.data = data;
  }

  /**
   * Default constructor for no-arg instantiation
   */
  public ReflectiveTag() {
  }

  /**
   * Add all the getters contained within the passed method array, attempting to parse field values
   * out of them.
   */
  private static void addGetterFields(Method[] meths, XmlNode node, Object container) {
    for (Method meth0 : meths) {
      String name0 = meth0.getName();
      if (!name0.startsWith("get")) {
        continue;
      }
      if (isExcludedMethod(name0)) {
        continue;
      }
      // Only no-argument getters can be invoked without arguments; others are skipped.
      if (meth0.getParameterTypes().length == 0) {
        XmlField field = new XmlField(name0.substring(3));
        Object value = "";

        // A getter that throws leaves the field with an empty value instead of aborting the
        // remaining getters.
        try {
          value = meth0.invoke(container);
        } catch (Exception e) {
          // the value stays empty
        }
        node.addField(toXmlNode(value, field));
      }
    }
  }

  /**
   * Adds a field for every getter of the passed object whose name is not yet present in the list.
   * Exceptions thrown by the getters are passed on to the caller.
   */
  public static void collectGetterValues(Object rootObject, List<XmlNode> xmlFields) {
    try {
      Method[] meths = rootObject.getClass().getMethods();

      for (Method meth0 : meths) {
        if (meth0.getParameterTypes().length != 0
            || !meth0.getName().startsWith("get")
            || isExcludedMethod(meth0.getName())) {
          continue;
        }
        // Unlike addGetterFields, an exception from a getter here ends the whole collection and
        // reaches the caller unwrapped through sneakyThrow.
        Object value = meth0.invoke(rootObject);

        XmlNode node = new XmlField(meth0.getName().substring(3));

        // Check for field duplication.
        String fieldName = node.getName();
        boolean isUnique = true;

        // Linear scan over existing names; the first field with a given name wins and later
        // getters of that name are dropped.
        for (XmlNode field : xmlFields) {
          if (field.getName().equals(fieldName)) {
            isUnique = false;
            break;
          }
        }

        if (isUnique) {
          xmlFields.add(toXmlNode(value, node));
        }
      }
    } catch (Throwable e) {
      // Rethrows checked reflection exceptions unchecked, so the method needs no throws clause.
      throw sneakyThrow(e);
    }
  }

  /**
   * Determines whether passed method name is contained in {@link XmlConverter#EXCLUTED_METHODS}.
   * This method is there to avoid retrieving values out of undesired getters.
   * 
   * @param name
   *            method name
   * @return true if passed method name is contained in {@link XmlConverter#EXCLUTED_METHODS}
   */
  private static boolean isExcludedMethod(final String name) {
    String[] excludedMethods = XmlConverter.EXCLUTED_METHODS;

    for (String excludedMethod : excludedMethods) {
      if (name.equals(excludedMethod)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Parses an object value into an XmlNode.
   * Handles formatting of several types of data, including primitive/wrapper, String, Calendar,
   * Collections, arrays, objects.
   * 
   * @param value
   *            to be parsed, and formatted
   * @param xmlNode
   *            to store the value
   * 
   * @return fully loaded XmlNode instance
   */
  private static XmlNode toXmlNode(final Object value, final XmlNode xmlNode) {
    int index;

    XmlNode result = xmlNode;
    String strVal = null;

    if (value == null) {
      xmlNode.setValue("");
    } else if (value instanceof Calendar) {
        Calendar filedValue = (Calendar) value;
        // Produces day/month/year and 24-hour time, for example 05/03/2021 14:07.
        strVal = CalendarUtils.getFormattedDate(filedValue, "%1$td/%1$tm/%1$tY %1$tR");
        xmlNode.setValue(strVal);
    } else if (value.getClass().isPrimitive() || value instanceof String || value.getClass().isEnum()) {
      strVal = value.toString();
      xmlNode.setValue(strVal);
    } else if (!(value instanceof Collection<?>)) {
        if (!value.getClass().isArray()) {
          // Complex non-collection, non-array object.
          Object instance = value;

          // Only objects from this package family are expanded field by field through their
          // getters; everything else is rendered with toString, which stops reflection from
          // walking library classes.
          if (instance.getClass().getName().startsWith("com.ixmeto")) {
              Method[] meths = instance.getClass().getMethods();
              result = new XmlCompositeField(xmlNode.getName());
              // Recurses through toXmlNode, so an object graph that refers back to itself would
              // not terminate.
              ReflectiveTag.addGetterFields(meths, result, instance);
          } else {
            // By default.
            xmlNode.setValue(instance.toString());
          }
          
        } else {
          if (value.getClass() == byte[].class) {
              // Byte arrays are rendered as one string rather than one child field per byte.
              strVal = "" + ByteUtils.byteArrayToString((byte[]) value);
              xmlNode.setValue(strVal);
          } else {
	            // Other arrays, primitive ones too, are read element by element.
	            Object[] array = new Object[Array.getLength(value)];
	            for (index = 0; index < array.length; index++) {
	              array[index] = Array.get(value, index);
	            }

            // An array whose first element is null is shown as "[]" even if later elements are
            // set.
            if (array.length > 0 && array[0] != null) {
              result = new XmlCompositeField(xmlNode.getName());
              for (index = 0; index < array.length; index++) {
                // Child names carry the index, for example "Items [2]" for the third element of
                // field "Items".
                XmlField subNode = new XmlField(result.getName() + " [" + index + "]");
	                result.addField(toXmlNode(array[index], subNode));
	        			}
	        		} else {
                xmlNode.setValue("[]");
              }
            }
          }
        } else {
          // Collections are read as lists.
          List<?> collection = new ArrayList<Object>((Collection<?>) value);

	        // Same rule as arrays: empty, or a null first element, gives "[]".
	        if (!collection.isEmpty() && collection.get(0) != null) {
            result = new XmlCompositeField(xmlNode.getName());
            for (index = 0; index < collection.size(); index++) {
	          	  XmlField subNode = new XmlField(result.getName() + " [" + index + "]");
	          	  result.addField(toXmlNode(collection.get(index), subNode));
	          	}
          } else {
            xmlNode.setValue("[]"); // collection
          }
        }
        
    return result;
  }

  /**
   * @return the TLV list of TLV blocks obtained by parsing the content of this tag.
   */
  @Override
  public List<TlvElement> asBlocks() {
      // Parsing starts at offset 0 of the content, so nested blocks are read from the whole
      // payload.
      return parser.parse(data, 0);
  }

  /**
   * @return the tag content interpreted as a byte value.
   */
  @Override
  public byte asByte() {
      // Throws IllegalArgumentException unless the content is exactly one byte long.
      assertLength(1);
      return data[0];
  }

  /**
   * Asserts the length of the content of this tag.
   * A TLV tag may for instance be known to have 1-byte content, and the method makes it sure
   * this is the case.
   * 
   * @param length
   *            expected length of the tag content
   */
  @Override
  public void assertLength(int length) {
      if (data.length != length) {
              throw new IllegalArgumentException("Expected tag to be length "
                              + length + " but was "
                              + data.length);
      }
  }

  /**
   * @return the backing data array of the tag.
   */
  @Override
  public byte[] getData() {
      return data;
  }

  /**
   * @return the tag field.
   */
  @Override
  public byte getTag() {
      return tag;
  }

  /**
   * Rethrows the passed throwable without requiring a throws clause.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so the original throwable propagates as is; the return type
    // only lets callers write "throw".
    throw (T) thrown;
  }
}
