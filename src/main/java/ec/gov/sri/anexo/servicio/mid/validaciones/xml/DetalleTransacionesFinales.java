/*
 * One final transaction of an IFI declaration; dates are dd/MM/yyyy.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.xml;

import ec.gov.sri.anexo.servicio.core.validacion.DigesterBeanSupport;

import java.math.BigDecimal;

/**
 * Mutable bean for one final transaction, filled field by field through its setters with no
 * checks; a reversal refers back to it by numeroTrx.
 */
public class DetalleTransacionesFinales extends DigesterBeanSupport {

    /**
     * This is free text, not a number: the parser tests accept transaction numbers such as A-77,
     * and a reversal matches on this value.
     */
    private String numeroTrx;
    private String tipoTrx;
    /**
     * Kept as the text that was written; DateUtil.stringADateFecha parses it strictly, so
     * 30/02/2024 or trailing characters are rejected and not rolled over.
     */
    private String fechaTrx;
    private String tipoIdLoc;
    private String numIdLoc;
    private String pais;
    /**
     * May stay null: one parser test removes this element from a transaction and still expects no
     * errors.
     */
    private BigDecimal montoTrx;
    /**
     * The exemption flag and its amount are separate fields; one test adds an exent of 01 with no
     * montoExent, and validation still goes on to report other fields.
     */
    private String exent;
    private BigDecimal montoExent;
    private BigDecimal isd;
    /**
     * Province code kept as text; the parser tests expect 99 to be rejected as an unknown
     * province.
     */
    private String provLoc;
    private String cantLoc;
    /**
     * Held as a Long, so a leading zero in the written digits is lost: 042345678 would be stored
     * as 42345678. It stays null when the element is absent.
     */
    private Long telfLoc;
    /**
     * Code for the economic reason of the transaction; the tests expect an unknown code such as
     * 999 to be reported.
     */
    private String motTrx;
    private String revTrx;
    private String trxImp;
    private String formaTrx;
    private String numExe;
    private String motTrxTc;
    private String contReas;
    private String tarjCred;
    private String emisor;
    private String monedaTrx;
    private String realizaTrx;

    /**
     * Needed so the bean can be created empty and then filled through the setters.
     */
    public DetalleTransacionesFinales() {
    }

    /**
     * Sets only the seven core fields; every other field, including the exemption data and the
     * phone, stays null until its setter runs.
     */
    public DetalleTransacionesFinales(String numeroTrx, String tipoTrx, String fechaTrx, String tipoIdLoc,
            String numIdLoc, String pais, BigDecimal montoTrx) {
        this.numeroTrx = numeroTrx;
        this.tipoTrx = tipoTrx;
        this.fechaTrx = fechaTrx;
        this.tipoIdLoc = tipoIdLoc;
        this.numIdLoc = numIdLoc;
        this.pais = pais;
        this.montoTrx = montoTrx;
    }


    public String getNumeroTrx() {
        return numeroTrx;
    }

    public void setNumeroTrx(String numeroTrx) {
        this.numeroTrx = numeroTrx;
    }

    public String getTipoTrx() {
        return tipoTrx;
    }

    public void setTipoTrx(String tipoTrx) {
        this.tipoTrx = tipoTrx;
    }

    public String getFechaTrx() {
        return fechaTrx;
    }

    public void setFechaTrx(String fechaTrx) {
        this.fechaTrx = fechaTrx;
    }

    public String getTipoIdLoc() {
        return tipoIdLoc;
    }

    public void setTipoIdLoc(String tipoIdLoc) {
        this.tipoIdLoc = tipoIdLoc;
    }

    public String getNumIdLoc() {
        return numIdLoc;
    }

    public void setNumIdLoc(String numIdLoc) {
        this.numIdLoc = numIdLoc;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public BigDecimal getMontoTrx() {
        return montoTrx;
    }

    public void setMontoTrx(BigDecimal montoTrx) {
        this.montoTrx = montoTrx;
    }

    public String getExent() {
        return exent;
    }

    public void setExent(String exent) {
        this.exent = exent;
    }

    public BigDecimal getMontoExent() {
        return montoExent;
    }

    public void setMontoExent(BigDecimal montoExent) {
        this.montoExent = montoExent;
    }

    public BigDecimal getIsd() {
        return isd;
    }

    public void setIsd(BigDecimal isd) {
        this.isd = isd;
    }

    public String getProvLoc() {
        return provLoc;
    }

    public void setProvLoc(String provLoc) {
        this.provLoc = provLoc;
    }

    public String getCantLoc() {
        return cantLoc;
    }

    public void setCantLoc(String cantLoc) {
        this.cantLoc = cantLoc;
    }

    public Long getTelfLoc() {
        return telfLoc;
    }

    public void setTelfLoc(Long telfLoc) {
        this.telfLoc = telfLoc;
    }

    public String getMotTrx() {
        return motTrx;
    }

    public void setMotTrx(String motTrx) {
        this.motTrx = motTrx;
    }

    public String getRevTrx() {
        return revTrx;
    }

    public void setRevTrx(String revTrx) {
        this.revTrx = revTrx;
    }

    public String getTrxImp() {
        return trxImp;
    }

    public void setTrxImp(String trxImp) {
        this.trxImp = trxImp;
    }

    public String getFormaTrx() {
        return formaTrx;
    }

    public void setFormaTrx(String formaTrx) {
        this.formaTrx = formaTrx;
    }

    public String getNumExe() {
        return numExe;
    }

    public void setNumExe(String numExe) {
        this.numExe = numExe;
    }

    public String getMotTrxTc() {
        return motTrxTc;
    }

    public void setMotTrxTc(String motTrxTc) {
        this.motTrxTc = motTrxTc;
    }

    public String getContReas() {
        return contReas;
    }

    public void setContReas(String contReas) {
        this.contReas = contReas;
    }

    public String getTarjCred() {
        return tarjCred;
    }

    public void setTarjCred(String tarjCred) {
        this.tarjCred = tarjCred;
    }

    public String getEmisor() {
        return emisor;
    }

    public void setEmisor(String emisor) {
        this.emisor = emisor;
    }

    public String getMonedaTrx() {
        return monedaTrx;
    }

    public void setMonedaTrx(String monedaTrx) {
        this.monedaTrx = monedaTrx;
    }

    public String getRealizaTrx() {
        return realizaTrx;
    }

    public void setRealizaTrx(String realizaTrx) {
        this.realizaTrx = realizaTrx;
    }
}
