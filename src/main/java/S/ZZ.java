package S;

/**
 * The sheet or workbook that holds the drawings, handed in by the caller.
 */
public interface ZZ {
    int[] getPalette();

    void checkAllowChanges(YC sp) throws CI.D_2;

    void onPlacingShape(YC sp);

    void onPlacedShape(YC sp);

    UC getShapeAnchor(A_2 clientAnchor);

    A_2 getClientAnchor(A_2 clientAnchor, UC shapeAnchor) throws QC;

    void getSizeEMUs(A_2 clientAnchor, O.MI result);

    R.YC createClientTextbox();

    void checkAllowSelection(YC sp, short selectionType) throws CI.KF;
}
