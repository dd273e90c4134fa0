/*
 * One tile of the board: it stores its value, which starts at 2 and doubles on each merge, its
 * grid row and column, and matching fractional x and y positions. Game moves a tile by calling
 * setRow and setCol, which turn the cell index into quarters of the board. Game draws it through
 * draw, which picks a fill colour and a picture by value and fits both into the cell's square.
 */
package dalnelia.msurc2048;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class Piece {
    private int row;
    private int col;
    /**
     * Fractions of the board side (0, 0.25, 0.5 or 0.75), set through setRow and setCol; draw
     * multiplies them by the board size in pixels.
     */
    private float x = 0;
    private float y = 0;
    private final int textSize = 40;
    /**
     * Fill colours keyed by tile value; draw switches to the one matching cellVal.
     */
    private final int color2 = Color.rgb(255, 255, 255);
    private final int color4 = Color.rgb(255, 255, 204);
    private final int color8 = Color.rgb(255, 229, 204);
    private final int color16 = Color.rgb(255, 204, 204);
    private final int color32 = Color.rgb(255, 204, 153);
    private final int color64 = Color.rgb(255, 255, 153);
    private final int color128 = Color.rgb(255, 178, 102);
    private final int color256 = Color.rgb(255, 102, 102);
    private final int color512 = Color.rgb(255, 0, 0);
    private final int color1024 = Color.rgb(255, 128, 0);
    private final int color2048 = Color.rgb(255, 255, 0);
    /**
     * dstRectForRender is reset on every draw to the cell square; srcRect covers the whole 100 by
     * 100 bitmap that draw scales each picture to.
     */
    Rect dstRectForRender = new Rect(0, 0, 0, 0);
    Rect srcRect = new Rect(0, 0, 100, 100);
    /**
     * Every piece starts at 2.
     */
    private int cellVal = 2;
    private Paint outlinePaint;
    private Paint fillPaint;
    private final Paint textPaint;

    /**
     * Shared array indexed 0 to 10 for the values 2 to 2048; it must hold a bitmap at index 0,
     * since the constructor reads it.
     */
    Bitmap[] pictures;
    Bitmap selectedPicture;

    public Piece(Bitmap[] _pictures) {
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setColor(Color.rgb(0, 0, 0));
        outlinePaint.setStrokeWidth(0);
        outlinePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color2);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.rgb(0, 0, 0));
        textPaint.setTextSize(textSize);

        pictures = _pictures;
        selectedPicture = pictures[0];
    }

    /**
     * Chooses a colour and a picture by value, then fills and outlines the cell square and draws
     * the picture over it. Values other than the powers from 2 to 2048 keep the last colour and
     * picture chosen.
     */
    public void draw(Canvas canvas, int marginX, int marginY, int gameSize, float scaleFactor) {
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);
        switch (cellVal) {
            // The fill colour is not set here, so value 2 relies on the white set in the
            // constructor.
            case 2:
                selectedPicture = pictures[0];
                break;
            case 4:
                fillPaint.setColor(color4);
                selectedPicture = pictures[1];
                break;
            case 8:
                fillPaint.setColor(color8);
                selectedPicture = pictures[2];
                break;
            case 16:
                fillPaint.setColor(color16);
                selectedPicture = pictures[3];
                break;
            case 32:
                fillPaint.setColor(color32);
                selectedPicture = pictures[4];
                break;
            case 64:
                fillPaint.setColor(color64);
                selectedPicture = pictures[5];
                break;
            case 128:
                fillPaint.setColor(color128);
                selectedPicture = pictures[6];
                break;
            case 256:
                fillPaint.setColor(color256);
                selectedPicture = pictures[7];
                break;
            case 512:
                fillPaint.setColor(color512);
                selectedPicture = pictures[8];
                break;
            case 1024:
                fillPaint.setColor(color1024);
                selectedPicture = pictures[9];
                break;
            case 2048:
                fillPaint.setColor(color2048);
                selectedPicture = pictures[10];
                break;
            default:
                break;
        }

        // Example: with marginX 54, gameSize 972 and x 0.5, left is 540 and right is 540 + 243 =
        // 783; gameSize / 4 is integer division, so a cell is 243 pixels wide.
        float left = marginX + x * gameSize;
        float top = marginY + y * gameSize;
        float right = x * gameSize + marginX + gameSize / 4;
        float bottom = y * gameSize + marginY + gameSize / 4;

        canvas.drawRect(left,
                top,
                right,
                bottom,
                fillPaint);
        canvas.drawRect(marginX + x * gameSize,
                marginY + y * gameSize,
                x * gameSize + marginX + gameSize / 4,
                y * gameSize + marginY + gameSize / 4,
                outlinePaint);


        // Text
        textPaint.measureText(String.valueOf(cellVal));

        // Scaling to 100 by 100 makes srcRect select the whole picture; the scaled copy replaces
        // selectedPicture until the next draw picks a picture again.
        selectedPicture = Bitmap.createScaledBitmap(selectedPicture,100,100,true);
        dstRectForRender.set((int)(x * gameSize + marginX),
                (int)(y * gameSize + marginY),
                (int)(x * gameSize + marginX + gameSize / 4),
                (int)(y * gameSize + marginY + gameSize / 4));
        // Drawn after the rectangles, the picture covers the fill inside the cell square.
        canvas.drawBitmap(selectedPicture,srcRect,dstRectForRender,null);
        canvas.restore();

    }

    public float getX() {
        return x;
    }

    public void setX(float newX) {
        x = newX;
    }

    public void setCellVal(int newCellVal)  {
        cellVal = newCellVal;
    }

    public float getY() {
        return y;
    }

    public void setY(float newY) {
        y = newY;
    }

    /**
     * Stores the row and maps it to y in quarter steps, so row 2 gives 0.5; an index outside 0 to
     * 3 changes row but leaves y as it was.
     */
    public void setRow(int newRow) {
        row = newRow;

        switch (newRow) {
            case 0:
                setY(0);
                break;
            case 1:
                setY(0.25f);
                break;
            case 2:
                setY(0.5f);
                break;
            case 3:
                setY(0.75f);
                break;
        }
    }

    /**
     * Same mapping for columns: column 3 gives x 0.75, and an index outside 0 to 3 leaves x
     * unchanged.
     */
    public void setCol(int newCol) {
        col = newCol;
        switch (newCol) {
            case 0:
                setX(0);
                break;
            case 1:
                setX(0.25f);
                break;
            case 2:
                setX(0.5f);
                break;
            case 3:
                setX(0.75f);
                break;
        }
    }

    public int getCellVal() {
        return cellVal;
    }

    /**
     * Doubles the value, for example 64 to 128; Game calls this on the surviving piece of a merge
     * and then adds the new value to the score.
     */
    public void setNextCellVal() {
        cellVal *= 2;
    }
}
