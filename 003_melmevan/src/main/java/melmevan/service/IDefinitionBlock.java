/*
 * Declares lookups between block names, block numbers and their field definitions, and building a
 * GroupData for a block number.
 */
package melmevan.service;

import java.util.List;

import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.DefinitionBlocExt;
import melmevan.util.GroupData;

/**
 * The SSV block dictionary.
 */
public interface IDefinitionBlock {

    /**
     * 0 for an unknown name.
     */
    int getBlock(String blockName);

    /**
     * The field definitions of the numbered block, in field order.
     */
    List<DefinitionBlocExt> lireCSV(int blockNumber) throws ExceptionMelmevan;

    GroupData createGroupData(int blockNumber) throws ExceptionMelmevan;
}
