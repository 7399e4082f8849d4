/*
 * Carries an exam count and five page URLs as strings and passes them between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the six fields in the same
 * order, because a Parcel is read back strictly in the order it was written. CREATOR is what the
 * platform uses to rebuild instances from a parcel.
 */
package com.quavedor.microlesson.http.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChaptersExerciseFactoryStartEntity implements Parcelable {

	private String exam_count;
	private String index_url;
	private String detail_url;
	private String result_url;
	private String error_url;
	private String analysis_url;

	public String getAnalysis_url() {
		return analysis_url;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public String getError_url() {
		return error_url;
	}

	public String getExam_count() {
		return exam_count;
	}

	public String getIndex_url() {
		return index_url;
	}

	public String getResult_url() {
		return result_url;
	}

	public void setAnalysis_url(String analysis_url) {
		this.analysis_url = analysis_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public void setError_url(String error_url) {
		this.error_url = error_url;
	}

	public void setExam_count(String exam_count) {
		this.exam_count = exam_count;
	}

	public void setIndex_url(String index_url) {
		this.index_url = index_url;
	}

	public void setResult_url(String result_url) {
		this.result_url = result_url;
	}

	/**
	 * Zero declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is exam_count, index_url, detail_url, result_url, error_url,
		// analysis_url, and the Parcel constructor reads the same sequence.
		dest.writeString(this.exam_count);
		dest.writeString(this.index_url);
		dest.writeString(this.detail_url);
		dest.writeString(this.result_url);
		dest.writeString(this.error_url);
		dest.writeString(this.analysis_url);
	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public ChaptersExerciseFactoryStartEntity() {
	}

	protected ChaptersExerciseFactoryStartEntity(Parcel in) {
		this.exam_count = in.readString();
		this.index_url = in.readString();
		this.detail_url = in.readString();
		this.result_url = in.readString();
		this.error_url = in.readString();
		this.analysis_url = in.readString();
	}

	/**
	 * The platform looks up this public static field by the name CREATOR when unparcelling, so
	 * renaming it breaks reading.
	 */
	public static final Creator<ChaptersExerciseFactoryStartEntity> CREATOR = new Creator<ChaptersExerciseFactoryStartEntity>() {
		@Override
		public ChaptersExerciseFactoryStartEntity createFromParcel(Parcel source) {
			return new ChaptersExerciseFactoryStartEntity(source);
		}

		@Override
		public ChaptersExerciseFactoryStartEntity[] newArray(int size) {
			return new ChaptersExerciseFactoryStartEntity[size];
		}
	};
}
