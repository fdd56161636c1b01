// Stand-in for BoomMenu's PiecePlaceEnum (the library is not served by the registry here): how
// many dots the closed boom button shows, one per button it opens.
package com.nightonke.boommenu.Piece;

/**
 * Dots drawn on a closed BoomMenuButton: DOT_n_1 shows n dots in a row.
 */
public enum PiecePlaceEnum {
    DOT_2_1(2),
    DOT_3_1(3);

    private final int pieceNumber;

    PiecePlaceEnum(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    public int pieceNumber() {
        return pieceNumber;
    }
}
