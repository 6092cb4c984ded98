/*
 * One installment of a purchase, placed on one invoice. It links back to its card, invoice and
 * purchase, and holds its own value, installment number, date and position within the invoice.
 */
package tk.fennetro.meucartao.model;

public class Installment {

    private long id;
    private long idCartao;
    private long idFatura;
    private long idCompra;
    /**
     * The purchase description plus " n/m" when there are several installments, for example "TV
     * 3/3". A single installment keeps the bare description.
     */
    private String descricao;
    /**
     * The value of this installment alone. Changing it through updateInstallment moves the invoice
     * total by the difference, so going from 50 to 80 adds 30.
     */
    private double valor;
    /**
     * Installment number starting at 1, so the third of three holds 3.
     */
    private int parcela;
    private int dia;
    private int mes;
    private int ano;
    /**
     * Order within its invoice. The tests expect an earlier purchase date to get the lower number:
     * a day 2 purchase gets 1 and a day 8 purchase gets 2, whatever order they were saved in.
     */
    private int sequencia;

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

    public long getIdFatura() {
        return idFatura;
    }

    public void setIdFatura(long idFatura) {
        this.idFatura = idFatura;
    }

    public long getIdCompra() {
        return idCompra;
    }

    public void setIdCompra(long idCompra) {
        this.idCompra = idCompra;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getParcela() {
        return parcela;
    }

    public void setParcela(int parcela) {
        this.parcela = parcela;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public int getAno() {
        return ano;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }

    public int getSequencia() {
        return sequencia;
    }

    public void setSequencia(int sequencia) {
        this.sequencia = sequencia;
    }
}
