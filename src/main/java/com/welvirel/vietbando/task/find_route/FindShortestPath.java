/*
 * Holds a route returned by the routing request and lets it travel between Android components as a
 * Parcelable. Gson fills the fields from the Value JSON by their SerializedName keys. The nested
 * Step, Leg and ResultScript types form the step-by-step script, and each of them is also
 * Parcelable. writeToParcel and the Parcel constructor handle the fields in the same order. The
 * transient id and Step.position are skipped both by Gson and by the parcel code.
 */
package com.welvirel.vietbando.task.find_route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvirel.vietbando.model.POI;

import java.util.ArrayList;
import java.util.List;

public class FindShortestPath implements Parcelable {

    /**
     * Transient, so Gson neither reads nor writes it; it is also not parcelled and comes back as 0
     * after unparcelling.
     */
    public transient long id = 0;

    @SerializedName("StartPoint")
    public POI startPoint;

    @SerializedName("EndPoint")
    public POI endPoint;

    @SerializedName("MidPoints")
    public List<POI> midPoint;

    /**
     * Three levels of jagged nesting, which write3DimArray and read3DimArray carry through a
     * Parcel.
     */
    @SerializedName("FullPath")
    public double[][][] fullPath;

    @SerializedName("PathLength")
    public double pathLength;

    @SerializedName("RealPlaces")
    public double[] realPlaces;

    @SerializedName("Segments")
    public int[] segments;

    @SerializedName("ResultScript")
    public ResultScript resultScript;

    /**
     * True only when the path geometry and the script's legs are both present; pathLength and the
     * points are not checked.
     */
    public boolean hasValue(){
        return fullPath != null && resultScript != null && resultScript.legs != null;
    }

    public FindShortestPath() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a mismatch shifts every later field.
     */
    protected FindShortestPath(Parcel in) {
        startPoint = in.readParcelable(POI.class.getClassLoader());
        endPoint = in.readParcelable(POI.class.getClassLoader());
        readMidPoints(in);
        fullPath = read3DimArray(in);
        pathLength = in.readDouble();
        realPlaces = in.createDoubleArray();
        segments = in.createIntArray();
        resultScript = in.readParcelable(ResultScript.class.getClassLoader());
    }

    /**
     * Writes the outer length, then each row's length, then for each inner array its length
     * followed by writeDoubleArray, which writes the length once more before the values. Example:
     * {{{1,2}}} writes 1, 1, 2, then 2, 1.0, 2.0.
     */
    private void write3DimArray(double[][][]array, Parcel dest){
        dest.writeInt(array.length);
        for(double[][] arr1 : array){
            dest.writeInt(arr1.length);
            for(double[] arr2 : arr1){
                dest.writeInt(arr2.length);
                dest.writeDoubleArray(arr2);
            }
        }
    }
    /**
     * Each stored length sizes the next array before readDoubleArray fills it. readDoubleArray
     * expects the length it reads back to match the allocated size.
     */
    private double[][][] read3DimArray(Parcel in){
        int length0 = in.readInt();
        double[][][] array = new double[length0][][];
        for (int i = 0; i<length0;i++){
            int length1 = in.readInt();
            array[i] = new double[length1][];
            for(int j=0;j<length1;j++){
                int length2 = in.readInt();
                array[i][j] = new double[length2];
                in.readDoubleArray(array[i][j]);
            }
        }
        return array;
    }

    /**
     * A count is written before the items, 0 for a null list, so readMidPoints knows how many to
     * read; a null list therefore comes back as an empty list.
     */
    private void writeMidpoints(Parcel dest, int flags){
        dest.writeInt(midPoint != null ? midPoint.size() : 0);
        if (midPoint != null) {
            for (POI poi : midPoint) {
                dest.writeParcelable(poi, flags);
            }
        }
    }

    private void readMidPoints(Parcel in){
        midPoint = new ArrayList<POI>();
        int size = in.readInt();
        for(int i=0;i<size;i++){
            POI poi = in.readParcelable(POI.class.getClassLoader());
            midPoint.add(poi);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
        writeMidpoints(dest, flags);
        write3DimArray(fullPath, dest);
        dest.writeDouble(pathLength);
        // writeDoubleArray and writeIntArray accept null, and createDoubleArray and createIntArray
        // return null for it, so these two fields come back as null when they were null.
        dest.writeDoubleArray(realPlaces);
        dest.writeIntArray(segments);
        dest.writeParcelable(resultScript, flags);
    }

    public static final Creator<FindShortestPath> CREATOR = new Creator<FindShortestPath>() {
        @Override
        public FindShortestPath createFromParcel(Parcel in) {
            return new FindShortestPath(in);
        }

        @Override
        public FindShortestPath[] newArray(int size) {
            return new FindShortestPath[size];
        }
    };

    /**
     * One step of a leg, with each field filled from its lowercase JSON key.
     */
    public static class Step implements Parcelable{
        @SerializedName("X")
        public double x;

        @SerializedName("Y")
        public double y;

        @SerializedName("angle")
        public int angle;

        @SerializedName("dir")
        public String dir;

        @SerializedName("len")
        public double len;

        @SerializedName("name")
        public String name;

        @SerializedName("start")
        public int start;

        @SerializedName("duration")
        public double duration;

        /**
         * Transient: not filled by Gson and not parcelled, so it is 0 after either.
         */
        public transient int position;

        public Step() {
        }

        /**
         * Reads x, y, angle, dir, len, name, start and duration in the order writeToParcel writes
         * them.
         */
        protected Step(Parcel in) {
            x = in.readDouble();
            y = in.readDouble();
            angle = in.readInt();
            dir = in.readString();
            len = in.readDouble();
            name = in.readString();
            start = in.readInt();
            duration = in.readDouble();
        }

        public static final Creator<Step> CREATOR = new Creator<Step>() {
            @Override
            public Step createFromParcel(Parcel in) {
                return new Step(in);
            }

            @Override
            public Step[] newArray(int size) {
                return new Step[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(x);
            dest.writeDouble(y);
            dest.writeInt(angle);
            dest.writeString(dir);
            dest.writeDouble(len);
            dest.writeString(name);
            dest.writeInt(start);
            dest.writeDouble(duration);
        }
    }

    /**
     * A part of the route between a start and an end coordinate, made of Steps.
     */
    public static class Leg implements Parcelable {

        @SerializedName("Step")
        public Step[] steps;

        @SerializedName("endX")
        public double endX;

        @SerializedName("endY")
        public double endY;

        @SerializedName("found")
        public boolean found;

        @SerializedName("len")
        public double len;

        @SerializedName("startX")
        public double startX;

        @SerializedName("startY")
        public double startY;

        public Leg() {
        }

        /**
         * Order must match writeToParcel; found travels as one byte, 1 for true and 0 for false.
         */
        protected Leg(Parcel in) {
            // createTypedArray pairs with writeTypedArray and returns null when a null array was
            // written.
            steps = in.createTypedArray(Step.CREATOR);
            endX = in.readDouble();
            endY = in.readDouble();
            found = in.readByte() != 0;
            len = in.readDouble();
            startX = in.readDouble();
            startY = in.readDouble();
        }

        public static final Creator<Leg> CREATOR = new Creator<Leg>() {
            @Override
            public Leg createFromParcel(Parcel in) {
                return new Leg(in);
            }

            @Override
            public Leg[] newArray(int size) {
                return new Leg[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedArray(steps, flags);
            dest.writeDouble(endX);
            dest.writeDouble(endY);
            dest.writeByte((byte) (found ? 1 : 0));
            dest.writeDouble(len);
            dest.writeDouble(startX);
            dest.writeDouble(startY);
        }
    }

    /**
     * Top of the script: its legs plus len and duration; hasValue requires legs to be non-null.
     */
    public static class ResultScript implements Parcelable {

        @SerializedName("Leg")
        public Leg[] legs;

        @SerializedName("len")
        public double len;

        @SerializedName("duration")
        public double duration;

        public ResultScript() {
        }

        /**
         * Reads legs, len then duration, matching writeToParcel.
         */
        protected ResultScript(Parcel in) {
            legs = in.createTypedArray(Leg.CREATOR);
            len = in.readDouble();
            duration = in.readDouble();
        }

        public static final Creator<ResultScript> CREATOR = new Creator<ResultScript>() {
            @Override
            public ResultScript createFromParcel(Parcel in) {
                return new ResultScript(in);
            }

            @Override
            public ResultScript[] newArray(int size) {
                return new ResultScript[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedArray(legs, flags);
            dest.writeDouble(len);
            dest.writeDouble(duration);
        }
    }
}
