/*
 * Declares an empty class with no fields or methods.
 */
package zaldator.banjiralerts.adapters;

public class LocationForecastViewHolder {
}
