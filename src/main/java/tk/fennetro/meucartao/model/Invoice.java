/*
 * One monthly invoice of a card, identified by year and month, with a status and the total of the
 * installments placed on it.
 */
package tk.fennetro.meucartao.model;

public class Invoice {

    private long id;
    private long idCartao;
    private int ano;
    private int mes;
    /**
     * The tests read "pago" for a paid invoice, and the list-mode preference filters invoices on
     * this status.
     */
    private String status;
    /**
     * Sum of its installments. An invoice whose installments all move away or are deleted is
     * removed rather than kept with a zero total.
     */
    private double total;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdCartao() {
        return idCartao;
    }

    public void setIdCartao(long idCartao) {
        this.idCartao = idCartao;
    }

    public int getAno() {
        return ano;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
