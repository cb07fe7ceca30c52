/*
 * Groups AFormula objects so that one row range can be set on all of them and they can be read
 * back one by one in insertion order. The iterator is made on the first nextFormula call and
 * dropped by resetIterator.
 */
package excel.formulas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Formulas {
    @NotNull
    private List<AFormula> formulaList;
    @Nullable
    private Iterator<AFormula> iterator;

    /*
    creates set of formulas which have same parameters, but different columns
    Suitable when you need to aggregate different columns with equal filters
    */
    @NotNull
    public static Formulas createSubtotalIfBundle(
            char filtersCol,
            @NotNull String[] filterValue,
            @NotNull FormulaSubtotalIf.Function function,
            char ...functionCol
    ){
        Formulas formulas = new Formulas();
        // Each formula gets its own function column but shares the same filterValue array.
        for(char fnCol: functionCol) formulas.addFormula(new FormulaSubtotalIf(function,fnCol,filtersCol,filterValue));
        return formulas;
    }

    public Formulas(AFormula ...formula){
        formulaList = new ArrayList<>();
        // The length check avoids an addAll call that would report no change for zero arguments.
        if(formula.length>0 && !Collections.addAll(formulaList,formula)) throw new IllegalStateException("argument not saved");
    }

    public void addFormula(@NotNull AFormula formula){
        formulaList.add(formula);
    }

    public void addFormulas(@NotNull Formulas formulas){
        formulaList.addAll(formulas.formulaList);
    }

    public void setRowStart(int rowStart){
        for(AFormula fl:formulaList) fl.setRowStart(rowStart);
    }

    public void setRowEnd(int rowEnd){
        for(AFormula fl: formulaList) fl.setRowEnd(rowEnd);
    }

    @NotNull
    public AFormula nextFormula(){
        if(iterator == null) iterator = formulaList.iterator();
        // Throws NoSuchElementException past the last formula; adding formulas while an iterator
        // exists makes this call throw ConcurrentModificationException.
        return iterator.next();
    }

    public void resetIterator(){
        iterator = null;
    }
}
