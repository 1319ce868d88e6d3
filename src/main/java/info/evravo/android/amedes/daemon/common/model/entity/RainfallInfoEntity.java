/*
 * Holds one rainfall reading: whether it is the current one, its amount band with display color,
 * and its time. It can travel between Android components as a Parcelable. writeToParcel flattens
 * the fields into ints and a long, and the private parcel constructor reads them back in the same
 * order.
 */
package info.evravo.android.amedes.daemon.common.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import info.evravo.amedes.common.model.entity.Color;
import info.evravo.amedes.common.model.entity.RainfallAmountColor;

import java.util.Date;

public class RainfallInfoEntity implements Parcelable {
    private boolean isCurrent;
    private RainfallAmountColor amount;
    private Date date;

    public RainfallInfoEntity() {

    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(final boolean current) {
        isCurrent = current;
    }

    public RainfallAmountColor getAmount() {
        return amount;
    }

    public void setAmount(final RainfallAmountColor amount) {
        this.amount = amount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(final Date date) {
        this.date = date;
    }

    public static final Parcelable.Creator<RainfallInfoEntity> CREATOR = new Creator<>() {
        public RainfallInfoEntity createFromParcel(final Parcel parcel) {
            return new RainfallInfoEntity(parcel);
        }

        public RainfallInfoEntity[] newArray(final int size) {
            return new RainfallInfoEntity[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The write order is fixed: current flag as 1 or 0, lower limit, upper limit, red, green,
     * blue, then time in milliseconds. Both amount and date must be set, because both are
     * dereferenced here.
     */
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeInt(isCurrent ? 1 : 0);

        final var amountColor = amount.getDisplayColor();
        parcel.writeInt(amount.getLowerLimit());
        parcel.writeInt(amount.getUpperLimit());
        parcel.writeInt(amountColor.getRed());
        parcel.writeInt(amountColor.getGreen());
        parcel.writeInt(amountColor.getBlue());
        parcel.writeLong(date.getTime());
    }

    private RainfallInfoEntity(final Parcel in) {
        // Any positive int reads as true, and writeToParcel writes only 1 or 0.
        isCurrent = in.readInt() > 0;

        // Java evaluates arguments left to right, so the nested reads take lower, upper, red,
        // green and blue in exactly the order writeToParcel wrote them.
        amount = new RainfallAmountColor(
                in.readInt(),
                in.readInt(),
                new Color(
                    in.readInt(),
                    in.readInt(),
                    in.readInt()
                )
        );

        date = new Date(in.readLong());
    }
}
