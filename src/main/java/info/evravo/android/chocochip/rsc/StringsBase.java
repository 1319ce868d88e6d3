/*
 * Base for per-language string tables looked up by StringsEnum key.
 */
package info.evravo.android.chocochip.rsc;

/**
 * 文字リソースの取得を処理する
 *
 */
public abstract class StringsBase {
	public abstract String getString(StringsEnum key);
}
