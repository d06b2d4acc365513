package com.norlerio.app;

/**
 * Reflected CRC-32 with a running state. Successive calls continue the same checksum. No final XOR
 * is applied, so the result is the bitwise complement of the usual CRC-32; apply ~ to compare.
 * Empty input returns 0xFFFFFFFF.
 */
public class LayaCRC32 {
    // --- private variables
    // The CRC32 polynomial to use for calculation.
    private int polynomial = 0xEDB88320;
    // The current CRC value.
    private int crc = 0xFFFFFFFF;

    // --- private methods
    /// <summary>
    /// The method that performs the real CRC32 calculation.
    /// </summary>
    /// <param name="inCheckValue">This is the 8-bit value that the CRC is to be calculated on.</param>
    /// <returns></returns>
    private int CRC32Value(int inCheckValue) {
        // Processes exactly one byte, low bit first, as the reflected polynomial requires.
        int tmp = inCheckValue;
        // Only 8 bits of data for CRC.
        for (int i = 8; i > 0; i--) {
            // If the lowest bit is set.
            if ((tmp & 1) == 1)
                // Shift one to the right and XOR with polynomial.
                tmp = (tmp >>> 1) ^ polynomial;
            else
                // Shift one to the right.
                tmp >>>= 1;
        }
        return tmp;
    }

    // --- public methods
    /// <summary>
    /// Calculate the CRC32 checksum value for a byte array. Starting at the given offset and calculating the given length worth of data.
    /// </summary>
    /// <param name="inCheckValues">The array of bytes to be calculated.</param>
    /// <param name="inOffset">The offset in bytes to start reading the byte array.</param>
    /// <param name="inLength">The length of bytes to read from the byte array.</param>
    /// <returns>The calculated CRC32 checksum.</returns>
    public int calculateCRC32(byte inCheckValues[], int inOffset, int inLength) {
        // No bounds check is made. If offset plus length exceeds the array, an
        // ArrayIndexOutOfBoundsException is thrown partway, with crc already partly updated.
        for (int x = inOffset; x < inOffset + inLength; x++) {
            // The & 0xFF keeps only the low 8 bits. Without it, a negative byte would sign-extend
            // and corrupt the upper bits.
            crc = (crc >>> 8) ^ CRC32Value((crc ^ inCheckValues[x]) & 0xFF);
        }
        return crc;
    }

    public int calculateCRC32(byte inCheckValues[]) {
        return calculateCRC32(inCheckValues, 0, inCheckValues.length);
    }

    /// <summary>
    /// Resets the CRC32 value to its initial 0xFFFFFFFF, as in a new instance.
    /// </summary>
    public void reset()
    {
        crc = 0xFFFFFFFF;
    }
    public void setPolynomial(int inPolynomial){
        polynomial = inPolynomial;
    }
}
