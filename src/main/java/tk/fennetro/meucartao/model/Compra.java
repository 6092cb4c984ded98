/*
 * A purchase as the user enters it: card, category, description, total value, purchase date split
 * into day, month and year, and how many installments it is divided into.
 */
package tk.fennetro.meucartao.model;

public class Compra {

    private long id;
    private long idCartao;
    /**
     * The tests pass 0 when no category applies.
     */
    private long idCategoria;
    private String descricao;
    /**
     * The whole purchase amount. The tests expect it split evenly, so 300 over 3 installments puts
     * 100 on each invoice.
     */
    private double valor;
    /**
     * The day, mes and ano fields are compared with the card's diaVencimento and diaPagamento to
     * choose the month of the first invoice.
     */
    private int dia;
    private int mes;
    private int ano;
    /**
     * A value of 1 gives a single installment whose description has no n/m suffix.
     */
    private int qtdParcelas;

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

    public long getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(long idCategoria) {
        this.idCategoria = idCategoria;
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

    public int getQtdParcelas() {
        return qtdParcelas;
    }

    public void setQtdParcelas(int qtdParcelas) {
        this.qtdParcelas = qtdParcelas;
    }
}
