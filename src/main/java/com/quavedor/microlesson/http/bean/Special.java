/*
 * Describes a special: a grouping of courses with prices, purchase and collect flags, teachers and
 * course catalogs, which can be sent through an Android Parcel. Ownership is decided from the
 * prices and is_paid: a discounted price of zero or less counts as free, and free counts as owned.
 * The Parcel constructor reads every field back in the order writeToParcel writes it, so adding or
 * moving a field means changing both. The nested Catalog groups courses under a named section and
 * parcels itself the same way.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * 板块
 */

public class Special implements Parcelable {
    private static final int SPECIAL_IS_PURCHASED = 1;
    private static final String TWO_DECIMAL_PLACES_WITH_COMMA = "###,##0.00";
    /**
     * Formats with thousands grouping and two decimals, e.g. 1234.5 as 1,234.50.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(TWO_DECIMAL_PLACES_WITH_COMMA);

    public String id;
    /**
     * 特色
     */
    public String slogan;
    /**
     * 标题
     */
    public String title;
    /**
     * banner url
     */
    public String poster;
    /**
     * cover url
     */
    public String cover;
    /**
     * 名称
     */
    public String name;
    public String location;
    /**
     * 课程包数
     */
    public int special_num;
    /**
     * 课程数量
     */
    public String course_num;
    /**
     * 折扣价
     */
    public double discounted_price;
    /**
     * 原价
     */
    public double full_price;
    public Course[] courses;
    /**
     * 1为收藏 0为未收藏
     */
    public int is_collect;
    /**
     * 1为已购买 0为未购买
     */
    public int is_paid;
    /**
     * 用于群聊
     */
    public String group_id;
    /**
     * 描述
     */
    public String description;
    /**
     * 板块增值服务
     */
    public String description_h5;
    public Teacher[] teachers;
    /**
     * 直播集合
     */
    public String live_num;
    /**
     * 报名人数
     */
    public int study_num;
    /**
     * 是否只地区 1<=>地区限定
     */
    public String is_province;

    public Catalog[] catalogs;


    public Special() {

    }

    protected Special(Parcel in) {
        id = in.readString();
        slogan = in.readString();
        title = in.readString();
        poster = in.readString();
        cover = in.readString();
        name = in.readString();
        special_num = in.readInt();
        course_num = in.readString();
        discounted_price = in.readDouble();
        full_price = in.readDouble();
        // Course, Teacher and Catalog arrays are read with their own class loaders so the element
        // classes resolve, then copied into typed arrays.
        courses = toTypedArray(in.readParcelableArray(Course.class.getClassLoader()), Course[].class);
        is_collect = in.readInt();
        is_paid = in.readInt();
        group_id = in.readString();
        description = in.readString();
        description_h5 = in.readString();
        teachers = toTypedArray(in.readParcelableArray(Teacher.class.getClassLoader()), Teacher[].class);
        live_num = in.readString();
        study_num = in.readInt();
        is_province = in.readString();
        // location is written after is_province, near the end, so it must be read here and not in
        // declaration order.
        location = in.readString();
        catalogs = toTypedArray(in.readParcelableArray(Catalog.class.getClassLoader()), Catalog[].class);
    }

    /**
     * readParcelableArray 返回 Parcelable[], 不能直接强转为子类型数组
     */
    private static <T> T[] toTypedArray(Parcelable[] array, Class<T[]> type) {
        // Arrays.copyOf with a target array class builds a new typed array from the Parcelable[];
        // every element must be an instance of that type, or ArrayStoreException is thrown. Null
        // stays null.
        return array == null ? null : Arrays.copyOf(array, array.length, type);
    }

    public boolean isFree() {
        return discounted_price <= 0;
    }

    public boolean isDiscount() {
        // A discount exists only when full_price is strictly above discounted_price, e.g. 99
        // against 59; equal prices show none.
        return full_price > discounted_price;
    }

    public boolean hadBeenPurchased() {
        return SPECIAL_IS_PURCHASED == is_paid;
    }

    /**
     * A free special is owned without purchase; otherwise is_paid must equal 1.
     */
    public boolean owned() {
        if (isFree()) {
            return true;
        }
        return hadBeenPurchased();
    }

    public String getPriceString(double price) {
        // Prefixes the yuan sign, e.g. 59 becomes "¥ 59.00".
        return "¥ " + decimalFormat.format(price);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(slogan);
        dest.writeString(title);
        dest.writeString(poster);
        dest.writeString(cover);
        dest.writeString(name);
        dest.writeInt(special_num);
        dest.writeString(course_num);
        dest.writeDouble(discounted_price);
        dest.writeDouble(full_price);
        // writeParcelableArray stores each element's class name, so the reader needs only a class
        // loader.
        dest.writeParcelableArray(courses, 0);
        dest.writeInt(is_collect);
        dest.writeInt(is_paid);
        dest.writeString(group_id);
        dest.writeString(description);
        dest.writeString(description_h5);
        dest.writeParcelableArray(teachers, 0);
        dest.writeString(live_num);
        dest.writeInt(study_num);
        dest.writeString(is_province);
        dest.writeString(location);
        dest.writeParcelableArray(catalogs, 0);
    }

    public static final Creator<Special> CREATOR = new Creator<Special>() {
        @Override
        public Special createFromParcel(Parcel in) {
            return new Special(in);
        }

        @Override
        public Special[] newArray(int size) {
            return new Special[size];
        }
    };

    /**
     * A named section of a special holding its own courses; it uses writeTypedArray and
     * createTypedArray, which store no per-element class names and rely on Course.CREATOR.
     */
    public static class Catalog implements Parcelable {
        public String catalog_id;
        public String catalog_name;
        public Course[] courses;

        /**
         * Fields are read in the order writeToParcel writes them.
         */
        protected Catalog(Parcel in) {
            catalog_id = in.readString();
            catalog_name = in.readString();
            courses = in.createTypedArray(Course.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(catalog_id);
            dest.writeString(catalog_name);
            dest.writeTypedArray(courses, flags);
        }

        public static final Creator<Catalog> CREATOR = new Creator<Catalog>() {
            @Override
            public Catalog createFromParcel(Parcel in) {
                return new Catalog(in);
            }

            @Override
            public Catalog[] newArray(int size) {
                return new Catalog[size];
            }
        };
    }
}
