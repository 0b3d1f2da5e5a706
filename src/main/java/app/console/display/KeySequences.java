package app.console.display;

/*
 This class holds the key bytes to be sent to the server. The bytes sent
 depend on the modifiers pressed by the user.
 */

class KeySequences {
   /**
    * Holds the last result of selectBytes for extended keys. It is not updated when plainBytes is
    * returned for a non-extended key.
    */
   private byte[] currentBytes;

   // specifies whether this Key Sequence is mapped to extended level of
   // Qualifiers.
   private boolean extended = false;

   private byte[] altBytes;
   private byte[] plainBytes;
   private byte[] ctrlBytes;
   private byte[] cursorBytes;
   private byte[] fnBytes;
   private byte[] homeBytes;
   private byte[] shiftBytes;
   private byte[] keypadBytes;
   private byte[] fallbackBytes;

   /**
    * Arguments are in the order plain, alt, ctrl, shift, keypad. Cursor, function and home bytes
    * are set only through setters.
    */
   public KeySequences(byte[] plainBytes, byte[] altBytes, byte[] ctrlbytes,
                       byte[] shiftbytes, byte[] keypadbytes, boolean extendedReq) {

      this.altBytes = altBytes;
      this.plainBytes = plainBytes;
      this.ctrlBytes = ctrlbytes;
      this.keypadBytes = keypadbytes;
      this.shiftBytes = shiftbytes;

      // Specify whether the Key represented by this object is mapped to extended
      // level.
      this.extended = extendedReq;
   }

   public boolean isExtended() {
      return this.extended;
   }

   // simply return the bytes when Qualifier is reset to general level.
   public byte[] selectBytes(boolean shiftPressed, boolean ctrlPressed,
                             boolean altPressed, boolean keypadKey) {

      // A non-extended key always sends plainBytes, whatever modifiers are held.
      if (!extended) {
         return plainBytes;
      }

      // Checks run in priority order. Ctrl with a keypad key wins over ctrl with shift, which wins
      // over ctrl alone. keypadKey has no effect without ctrl.
      if (ctrlPressed && keypadKey) {
         currentBytes = keypadBytes;
         return currentBytes;
      }

      if (ctrlPressed && shiftPressed) {
         currentBytes = shiftBytes;
         return currentBytes;
      }

      // Handle the CTRL + Key combination.
      if (ctrlPressed) {
         currentBytes = ctrlBytes;
         return currentBytes;
      }

      // exactly one of shift and alt pressed
      if ( (shiftPressed || altPressed) && !(shiftPressed && altPressed)) {
         // Exactly one of shift or alt selects altBytes. Both together, or neither, select
         // plainBytes.
         currentBytes = altBytes;
      } else {
         currentBytes = plainBytes;
      }

      return currentBytes;
   }

   public byte[] getAltBytes() {
      return altBytes;
   }

   public void setAltBytes(byte[] altBytes) {
      this.altBytes = altBytes;
   }

   public byte[] getCtrlBytes() {
      return ctrlBytes;
   }

   public void setCtrlBytes(byte[] ctrlBytes) {
      this.ctrlBytes = ctrlBytes;
   }

   public byte[] getCursorBytes() {
      return cursorBytes;
   }

   public void setCursorBytes(byte[] cursorBytes) {
      this.cursorBytes = cursorBytes;
   }

   public byte[] getFnBytes() {
      return fnBytes;
   }

   public void setFnBytes(byte[] fnBytes) {
      this.fnBytes = fnBytes;
   }

   public byte[] getHomeBytes() {
      return homeBytes;
   }

   public void setHomeBytes(byte[] homeBytes) {
      this.homeBytes = homeBytes;
   }

   public byte[] getShiftBytes() {
      return shiftBytes;
   }

   // does nothing.
   public void resetFallbackBytes(byte[] fallbackBytes) {
   }

}
