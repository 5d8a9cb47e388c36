/*
 * A plain holder for one WeatherForecast row, with a getter and setter per field. Every field is a
 * String, including coordinates, the date and the id.
 */
package com.ixnevik.model;

/**
 * One stored place: its address, the raw weather response and whether it is the device's
 * current location ("1") or a saved place ("0").
 */
public class Weather_Model {

	/**
	 * The address text that AddPlace shows and passes on, e.g. "London,United Kingdom".
	 */
	private String formattedAddressId;
	/**
	 * The provider's whole response kept as text; Device.store sets it from fetch.
	 */
	private String weatherDescription;
	private String isCurrentLocation;
	private String latitude;
	private String longitude;
	private String updatedDate;
	/**
	 * Row id held as a String, although the table's wId is an INTEGER key.
	 */
	private String weather_id;

	public String getFormattedAddressId() {
		return formattedAddressId;
	}

	public void setFormattedAddressId(String formattedAddressId) {
		this.formattedAddressId = formattedAddressId;
	}

	public String getWeatherDescription() {
		return weatherDescription;
	}

	public void setWeatherDescription(String weatherDescription) {
		this.weatherDescription = weatherDescription;
	}

	public String getIsCurrentLocation() {
		return isCurrentLocation;
	}

	public void setIsCurrentLocation(String isCurrentLocation) {
		this.isCurrentLocation = isCurrentLocation;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getWeather_id() {
		return weather_id;
	}

	public void setWeather_id(String weather_id) {
		this.weather_id = weather_id;
	}
}
