/*
 * Holds three Spanish user-facing messages, each ending in an emoji built from a Constants code
 * point. They are built once, when the class loads.
 */
package com.valdetro.blent.helpers;

public class MensajesBlent {

    public static String mesajeError = "Houston tenemos un problema "+ ToolBoxUtil.getEmojiByUnicode(Constants.unicodeConstruction) ;
    public static String mensajeSeleccionaImg = "Selecciona una imagen para tu evento "+
            ToolBoxUtil.getEmojiByUnicode(Constants.unicodeCaraLenguaAfuera);
    public static String verificaTuMail = "Verifica tu mail y contraseña "+ToolBoxUtil
            .getEmojiByUnicode(Constants.unicodeGafas);
}
