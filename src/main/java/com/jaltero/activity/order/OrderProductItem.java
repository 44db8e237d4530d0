/*
 * Carries one order line across Android components as a Parcelable. The Parcel constructor reads
 * the public fields back one by one, so it must list them in the same order and with the same
 * types as writeToParcel. BigDecimals, the attribute map and the sale unit travel as Serializable,
 * the warehouse as a nested Parcelable, and the boolean as an int.
 */
package com.jaltero.activity.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltero.bean.RecordProduct;
import com.jaltero.bean.Warehouse;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

/**
 * An order line picked for shipping (OrderOutFragment to LogisticInfoActivity): the line, its
 * product and the quantity to ship.
 */
public class OrderProductItem implements Parcelable {
    public long orderProductId;
    public String itemId;
    public String rootItemId;
    public String name;
    public String code;
    public String unit;
    public int itemType;
    public BigDecimal costPrice;
    public LinkedHashMap<String, String> attributes;
    public Warehouse defaultWarehouse;
    public boolean hasProcurementInspection;
    public RecordProduct.SaleUnit saleUnit;
    public BigDecimal quantity;

    public OrderProductItem() {
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must be added at the same place
     * in both methods.
     */
    @SuppressWarnings("unchecked")
    protected OrderProductItem(Parcel in) {
        orderProductId = in.readLong();
        itemId = in.readString();
        rootItemId = in.readString();
        name = in.readString();
        code = in.readString();
        unit = in.readString();
        itemType = in.readInt();
        // readSerializable gives back null when null was written, so costPrice, attributes,
        // saleUnit and quantity may arrive null.
        costPrice = (BigDecimal) in.readSerializable();
        attributes = (LinkedHashMap<String, String>) in.readSerializable();
        // Warehouse's class loader is needed to rebuild the nested parcelable in the receiving
        // component.
        defaultWarehouse = in.readParcelable(Warehouse.class.getClassLoader());
        // 1 reads as true and any other int as false, matching the 1/0 written in writeToParcel.
        hasProcurementInspection = in.readInt() == 1;
        saleUnit = (RecordProduct.SaleUnit) in.readSerializable();
        quantity = (BigDecimal) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(orderProductId);
        dest.writeString(itemId);
        dest.writeString(rootItemId);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(unit);
        dest.writeInt(itemType);
        dest.writeSerializable(costPrice);
        dest.writeSerializable(attributes);
        dest.writeParcelable(defaultWarehouse, flags);
        dest.writeInt(hasProcurementInspection ? 1 : 0);
        dest.writeSerializable(saleUnit);
        dest.writeSerializable(quantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild items, for example when a list of these is read from an
     * Intent extra.
     */
    public static final Creator<OrderProductItem> CREATOR = new Creator<OrderProductItem>() {
        @Override
        public OrderProductItem createFromParcel(Parcel in) {
            return new OrderProductItem(in);
        }

        @Override
        public OrderProductItem[] newArray(int size) {
            return new OrderProductItem[size];
        }
    };
}
