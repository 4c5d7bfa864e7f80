/*
 * One reversal of a final transaction in an IFI declaration; dates are dd/MM/yyyy.
 */
package ec.gov.sri.anexo.servicio.mid.validaciones.xml;

import ec.gov.sri.anexo.servicio.core.validacion.DigesterBeanSupport;

import java.math.BigDecimal;

/**
 * Mutable bean for one reversal: its fields start null and are filled only through the setters,
 * which do no checks, so every value arrives here as written and is judged elsewhere.
 */
public class DetalleReversos extends DigesterBeanSupport {

    /**
     * Number of the final transaction being reversed; the IFI parser tests expect an error naming
     * this number when no final transaction carries it.
     */
    private String numeroTrx;
    private String tipoTrxRev;
    /**
     * Both dates stay as text rather than Date, so a value such as 20-08-2026 can be reported as
     * it was written; DateUtil.stringADateFecha would reject it with IllegalArgumentException.
     */
    private String fechaTrxOrig;
    private String fechaRev;
    private String tipoIdRev;
    private String numIdRev;
    private String paisRev;
    private String motTrxRev;
    /**
     * Type of reversal; the IFI parser tests expect an RP reversal to be reported when its amount
     * is not below the reported value, and a missing value to be reported as mandatory for a
     * September 2026 period.
     */
    private String tipoRev;
    private String exentRev;
    /**
     * Amounts are BigDecimal, so decimal values such as 500.00 keep their exact scale; an amount
     * whose setter is never called stays null.
     */
    private BigDecimal montoRev;
    private BigDecimal montoExentRev;
    private BigDecimal montoGrav;
    private BigDecimal isdRev;


    public String getNumeroTrx() {
        return numeroTrx;
    }

    public void setNumeroTrx(String numeroTrx) {
        this.numeroTrx = numeroTrx;
    }

    public String getTipoTrxRev() {
        return tipoTrxRev;
    }

    public void setTipoTrxRev(String tipoTrxRev) {
        this.tipoTrxRev = tipoTrxRev;
    }

    public String getFechaTrxOrig() {
        return fechaTrxOrig;
    }

    public void setFechaTrxOrig(String fechaTrxOrig) {
        this.fechaTrxOrig = fechaTrxOrig;
    }

    public String getFechaRev() {
        return fechaRev;
    }

    public void setFechaRev(String fechaRev) {
        this.fechaRev = fechaRev;
    }

    public String getTipoIdRev() {
        return tipoIdRev;
    }

    public void setTipoIdRev(String tipoIdRev) {
        this.tipoIdRev = tipoIdRev;
    }

    public String getNumIdRev() {
        return numIdRev;
    }

    public void setNumIdRev(String numIdRev) {
        this.numIdRev = numIdRev;
    }

    public String getPaisRev() {
        return paisRev;
    }

    public void setPaisRev(String paisRev) {
        this.paisRev = paisRev;
    }

    public String getMotTrxRev() {
        return motTrxRev;
    }

    public void setMotTrxRev(String motTrxRev) {
        this.motTrxRev = motTrxRev;
    }

    public String getTipoRev() {
        return tipoRev;
    }

    public void setTipoRev(String tipoRev) {
        this.tipoRev = tipoRev;
    }

    public String getExentRev() {
        return exentRev;
    }

    public void setExentRev(String exentRev) {
        this.exentRev = exentRev;
    }

    public BigDecimal getMontoRev() {
        return montoRev;
    }

    public void setMontoRev(BigDecimal montoRev) {
        this.montoRev = montoRev;
    }

    public BigDecimal getMontoExentRev() {
        return montoExentRev;
    }

    public void setMontoExentRev(BigDecimal montoExentRev) {
        this.montoExentRev = montoExentRev;
    }

    public BigDecimal getMontoGrav() {
        return montoGrav;
    }

    public void setMontoGrav(BigDecimal montoGrav) {
        this.montoGrav = montoGrav;
    }

    public BigDecimal getIsdRev() {
        return isdRev;
    }

    public void setIsdRev(BigDecimal isdRev) {
        this.isdRev = isdRev;
    }
}
