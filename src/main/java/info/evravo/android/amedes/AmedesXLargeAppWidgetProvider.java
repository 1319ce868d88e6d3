package info.evravo.android.amedes;

/**
 * 大サイズのAppWidget。
 * Largeから継承し、同一の機能を提供する。
 *
 */
public class AmedesXLargeAppWidgetProvider extends AmedesLargeAppWidgetProvider{

}
