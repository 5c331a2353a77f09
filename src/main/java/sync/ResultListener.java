/*
 * Receives the codes array; CodeSession passes true after generating and false when there is no
 * data.
 */
package sync;

public interface ResultListener
{
   void retrieved(int[] retrievedCodes, boolean delay);
}
