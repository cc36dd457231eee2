/*
 * Common contract for the parts of a register file that are parsed by scan.
 */
package jp.co.dradania.exconnect.regfile.physical;

import java.io.EOFException;

/**
 * セクションが持つインタフェースをまとめたクラスです。
 */
public interface Section {
    boolean scan(boolean bIsCompressed) throws EOFException;
}
